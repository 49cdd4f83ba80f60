/*
 * Parses the "; key = value" header text of a sliced output into named fields. Callers set the
 * public text field, then call getDetail, which parses on first use and caches the Detail. Later
 * changes to text are not seen by the cached Detail. Detail exposes most values as raw strings,
 * the filament amounts as floats, and a readable filament name derived from the filament id.
 */
package com.belvanex.xyzndk.slice;

import android.util.Log;

import java.util.HashMap;

public class Xyz3wHeader {
    private Detail mDetail;
    public String text, gcodeName, pathGcode, path3w;
    public int model;

    public Detail getDetail() {
        if (mDetail == null)
            mDetail = new Detail(text);
        return mDetail;
    }

    public static final class Detail {
        String filename, machineId, material, layerHeight, fillDensity, raftLayers,
                supportMaterial, supportMaterialExtruder, supportDensity, shells,
                speed, totalLayers, version, filamentId, dimension, extruder, printTime;
        float totalFilament = 0, extruder1Filament = 0, extruder2Filament = 0;

        /**
         * Builds a key map: CRLF becomes LF, every "; " in a line is removed, and the line is
         * split on " = ". Only lines with at least two pieces are kept, using the first two, so ";
         * layer_height = 0.2" gives key layer_height and value 0.2. A repeated key keeps its last
         * value. A null text leaves every string null and every float 0.
         */
        Detail(String text) {
            if (text == null)
                return;

            text = text.replace("\r\n", "\n");
            String lines[] = text.split("\n");
            String sections[];
            HashMap<String, String> hashMap = new HashMap<>();
            for (String line : lines) {
                line = line.replace("; ", "");
                sections = line.split(" = ");
                if (sections.length >= 2) {
                    hashMap.put(sections[0], sections[1]);
                    Log.d("Xyz3wHeader", "; " + sections[0] + " = " + sections[1]);
                }
            }

            filename = hashMap.get("filename");
            machineId = hashMap.get("machine");
            material = hashMap.get("material");
            layerHeight = hashMap.get("layer_height");
            fillDensity = hashMap.get("fill_density");
            raftLayers = hashMap.get("raft_layers");
            supportMaterial = hashMap.get("support_material");
            supportMaterialExtruder = hashMap.get("support_material_extruder");
            supportDensity = hashMap.get("support_density");
            shells = hashMap.get("shells");
            speed = hashMap.get("speed");
            totalLayers = hashMap.get("total_layers");
            version = hashMap.get("version1");
            filamentId = hashMap.get("filamentid");
            dimension = hashMap.get("dimension");
            extruder = hashMap.get("extruder");
            printTime = hashMap.get("print_time");

            // A missing or non-numeric total_filament makes parseFloat throw; the catch leaves
            // totalFilament at 0.
            try {
                totalFilament = Float.parseFloat(hashMap.get("total_filament"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // extruder_filament is read as two numbers joined by a colon, e.g. "12.5:3.0" sets
            // extruder 1 to 12.5 and extruder 2 to 3.0. A missing key or any other piece count
            // leaves both at 0, and a parse failure stops at the first bad number.
            try {
                String filament = hashMap.get("extruder_filament");
                String split[] = filament.split(":");
                if (split.length == 2) {
                    extruder1Filament = Float.parseFloat(split[0]);
                    extruder2Filament = Float.parseFloat(split[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getFilename() {
            return filename;
        }

        /**
         * Unlike the other string getters, this one returns an empty string instead of null when
         * the key was absent.
         */
        public String getMachineId() {
            return machineId == null ? "" : machineId;
        }

        public String getMaterial() {
            return material;
        }

        public String getLayerHeight() {
            return layerHeight;
        }

        public String getFillDensity() {
            return fillDensity;
        }

        public String getRaftLayers() {
            return raftLayers;
        }

        public String getSupportMaterial() {
            return supportMaterial;
        }

        public String getSupportMaterialExtruder() {
            return supportMaterialExtruder;
        }

        public String getSupportDensity() {
            return supportDensity;
        }

        public String getShells() {
            return shells;
        }

        public String getSpeed() {
            return speed;
        }

        public String getTotalLayers() {
            return totalLayers;
        }

        public String getVersion() {
            return version;
        }

        public float getTotalFilament() {
            return totalFilament;
        }

        public float getExtruder1Filament() {
            return extruder1Filament;
        }

        public float getExtruder2Filament() {
            return extruder2Filament;
        }

        public String getDimension() {
            return dimension;
        }

        public String getExtruder() {
            return extruder;
        }

        public String getPrintTime() {
            return printTime;
        }

        /**
         * Strips commas from the filament id and matches the result, so "41,41" and "4141" both
         * give "ABS". A null id or an unlisted code gives an empty string.
         */
        public String getFilamentType() {
            if (filamentId == null)
                return "";
            else if (filamentId.replace(",", "").equals("4141")) {
                return "ABS";
            } else if (filamentId.replace(",", "").equals("5050")) {
                return "PLA";
            } else if (filamentId.replace(",", "").equals("5151")) {
                return "PLA";
            } else if (filamentId.replace(",", "").equals("5252")) {
                return "Color Inkjet PLA";
            } else if (filamentId.replace(",", "").equals("5454")) {
                return "Tough PLA";
            } else if (filamentId.replace(",", "").equals("5656")) {
                return "Water soluble";
            } else if (filamentId.replace(",", "").equals("4646")) {
                return "Flexible";
            } else if (filamentId.replace(",", "").equals("4747")) {
                return "PETG";
            } else if (filamentId.replace(",", "").equals("2020")) {
                return "OtherMaterial";
            } else if (filamentId.replace(",", "").equals("4242")) {
                return "Anti-Bact PLA";
            } else if (filamentId.replace(",", "").equals("4545")) {
                return "Carbon fiber PLA";
            } else if (filamentId.replace(",", "").equals("7777")) {
                return "Metallic PLA";
            } else
                return "";
        }
    }
}
