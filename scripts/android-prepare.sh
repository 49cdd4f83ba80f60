#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the support-library AARs' classes on the class path,
# makes the R classes and the resource table with aapt, tells Robolectric where they are, and compiles
# the JNI stand-ins from stubs/native for the machine it runs on.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="${1:-$base/target}"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/native" \
         "$target/test-classes/com/android/tools"

resdirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -e "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
extra=$(IFS=:; echo "${packages[*]:+${packages[*]}:}com.belvanex.dashboard:com.belvanex.threedviewer")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# service/R.java is a given file with pinned ids (res/values/public.xml): never generate that package.
rm -rf "$target/generated-sources/r/com/belvanex/service"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.belvanex.xyzprinthub
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for lib in XyzNdkSlice XyzNdkRepair; do
  src="$base/stubs/native/$lib.c"
  out="$target/native/lib$lib.so"
  if [ ! -e "$out" ] || [ "$src" -nt "$out" ]; then
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out" "$src" -lm
  fi
done
