/*
 * Stand-in for the native slicer library (libXyzNdkSlice.so) behind
 * com.belvanex.xyzndk.slice.XyzNdkSlice, written from its Java callers.
 *
 * fnXYZ3r reads the slicer argument line ("--key value" flags, then "--oxyz <out> <in>", quoted or
 * not), reads the STL model (binary or ASCII) and writes plain G-code: "; key = value" header lines
 * worked out from the model and the flags (size, layers, filament and time estimates from the
 * model's volume and surface), then a small real body that prints one perimeter around the model's
 * footprint on every layer. encryptGcode does NO encryption: it copies the G-code to the 3w path,
 * so the printer receives plain G-code. get3wHeader reads the leading "; key = value" lines of such
 * a plain file; an encrypted 3w, a zip or a file without header lines gives NULL.
 */
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FILAMENT_AREA (3.14159265 * 0.875 * 0.875) /* 1.75 mm filament */

/* Reads a whole file into a NUL-terminated buffer; returns NULL if it cannot be read. */
static char *read_file(const char *path, long *size)
{
    FILE *f = fopen(path, "rb");
    char *buf = NULL;
    if (f == NULL)
        return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
        && (buf = malloc(*size + 1)) != NULL) {
        if ((long) fread(buf, 1, *size, f) != *size) {
            free(buf);
            buf = NULL;
        } else {
            buf[*size] = 0;
        }
    }
    fclose(f);
    return buf;
}

static float le_float(const unsigned char *p)
{
    uint32_t u = p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
    float v;
    memcpy(&v, &u, 4);
    return v;
}

/* Reads an STL (binary if its size fits the facet count, else ASCII) into 9 floats per facet.
 * Returns the facet count, or -1 for a missing, unreadable or empty model. */
static long read_stl(const char *path, float **out)
{
    long size, n = 0, i;
    char *buf = read_file(path, &size), *p;
    const unsigned char *u = (const unsigned char *) buf;
    *out = NULL;
    if (buf == NULL)
        return -1;
    if (size >= 84 && 84 + 50 * (int64_t) (u[80] | u[81] << 8 | u[82] << 16 | (uint32_t) u[83] << 24) == size) {
        n = (size - 84) / 50;
        if (n > 0 && (*out = malloc(n * 9 * sizeof(float))) != NULL)
            for (i = 0; i < n * 9; i++)
                (*out)[i] = le_float(u + 84 + 50 * (i / 9) + 12 + 4 * (i % 9));
    } else if (strstr(buf, "facet") != NULL) {
        for (p = buf; (p = strstr(p, "vertex")) != NULL; p += 6)
            n++;
        n /= 3;
        if (n > 0 && (*out = malloc(n * 9 * sizeof(float))) != NULL)
            for (i = 0, p = buf; i < n * 3 && (p = strstr(p, "vertex")) != NULL; i++) {
                p += 6;
                (*out)[i * 3] = strtof(p, &p);
                (*out)[i * 3 + 1] = strtof(p, &p);
                (*out)[i * 3 + 2] = strtof(p, &p);
            }
    }
    free(buf);
    if (*out == NULL)
        return -1;
    return n;
}

/* Finds "--name" as a whole flag before `end`; returns the start of its value (or of the next flag
 * for a flag without value), or NULL. A later occurrence wins, as on a command line. */
static const char *flag(const char *args, const char *end, const char *name)
{
    const char *p = args, *found = NULL;
    size_t len = strlen(name);
    while ((p = strstr(p, "--")) != NULL && p < end) {
        if ((p == args || p[-1] == ' ' || p[-1] == '\n') && strncmp(p + 2, name, len) == 0
            && (p[2 + len] == ' ' || p[2 + len] == '\n' || p[2 + len] == 0)) {
            found = p + 2 + len;
            while (*found == ' ')
                found++;
        }
        p += 2;
    }
    return found;
}

static double num(const char *args, const char *end, const char *name, double def)
{
    const char *v = flag(args, end, name);
    char *stop;
    double d;
    if (v == NULL)
        return def;
    d = strtod(v, &stop);
    return stop == v ? def : d;
}

/* Copies a one-word flag value into buf; returns buf, or NULL when the flag is absent. */
static char *word(const char *args, const char *end, const char *name, char *buf, size_t n)
{
    const char *v = flag(args, end, name);
    size_t i = 0;
    if (v == NULL || *v == '-' || *v == 0)
        return NULL;
    while (v[i] && v[i] != ' ' && v[i] != '\n' && i + 1 < n) {
        buf[i] = v[i];
        i++;
    }
    buf[i] = 0;
    return buf;
}

/* Writes a multi-line flag value (e.g. --front_gcode) up to the next " -" flag; returns 0 if absent. */
static int text(FILE *f, const char *args, const char *end, const char *name)
{
    const char *v = flag(args, end, name), *stop;
    if (v == NULL)
        return 0;
    for (stop = v; *stop && stop < end && !(stop[0] == ' ' && stop[1] == '-'); stop++)
        ;
    while (stop > v && (stop[-1] == ' ' || stop[-1] == '\n'))
        stop--;
    fprintf(f, "%.*s\n", (int) (stop - v), v);
    return 1;
}

/* Copies the path at *p (quoted, or up to the first space / " --" when rest is set) into buf. */
static const char *path_arg(const char *p, char *buf, size_t n, int rest)
{
    size_t i = 0;
    const char *stop;
    while (*p == ' ')
        p++;
    if (*p == '"') {
        for (stop = ++p; *stop && *stop != '"'; stop++)
            ;
    } else if (rest) {
        stop = strstr(p, " --");
        if (stop == NULL)
            stop = p + strlen(p);
        while (stop > p && (stop[-1] == ' ' || stop[-1] == '\n'))
            stop--;
    } else {
        for (stop = p; *stop && *stop != ' '; stop++)
            ;
    }
    for (; p < stop && i + 1 < n; p++)
        buf[i++] = *p;
    buf[i] = 0;
    return *stop == '"' ? stop + 1 : stop;
}

static int slice(const char *args)
{
    const char *end = NULL, *p = args, *base;
    char out[4096], in[4096], machine[64], filament[32], bed_size[32];
    float *v, mn[3], mx[3];
    double volume = 0, area = 0, d[3], lh, flh, fill, nd, speed, travel, sdens, shell, used, length,
           z, w, h, cx, cy, e, x0, y0, seconds;
    long n, i;
    int k, raft, support, perimeters, layers, temp, bed;
    FILE *f;

    while ((p = strstr(p, "--oxyz")) != NULL)
        end = p++;
    if (end == NULL)
        return 1;
    p = path_arg(end + 6, out, sizeof out, 0);
    path_arg(p, in, sizeof in, 1);
    if ((n = read_stl(in, &v)) < 0)
        return 2;

    for (k = 0; k < 3; k++)
        mn[k] = mx[k] = v[k];
    for (i = 0; i < n; i++) {
        float *t = v + i * 9;
        double a[3], b[3];
        for (k = 0; k < 9; k++) {
            if (t[k] < mn[k % 3]) mn[k % 3] = t[k];
            if (t[k] > mx[k % 3]) mx[k % 3] = t[k];
        }
        for (k = 0; k < 3; k++) {
            a[k] = t[3 + k] - t[k];
            b[k] = t[6 + k] - t[k];
        }
        area += 0.5 * sqrt(pow(a[1] * b[2] - a[2] * b[1], 2) + pow(a[2] * b[0] - a[0] * b[2], 2)
                           + pow(a[0] * b[1] - a[1] * b[0], 2));
        volume += (t[0] * (t[4] * t[8] - t[5] * t[7]) - t[1] * (t[3] * t[8] - t[5] * t[6])
                   + t[2] * (t[3] * t[7] - t[4] * t[6])) / 6.0;
    }
    free(v);
    volume = fabs(volume);
    for (k = 0; k < 3; k++)
        d[k] = mx[k] - mn[k];

    lh = num(args, end, "layer_height", 0.2);
    if (lh <= 0)
        lh = 0.2;
    flh = num(args, end, "first_layer_height", lh);
    if (flh <= 0)
        flh = lh;
    fill = num(args, end, "fill_density", 0.15);
    if (fill > 1)
        fill /= 100; /* given as a percentage */
    raft = (int) num(args, end, "raft_layers", 0);
    p = flag(args, end, "support_material");
    support = p != NULL && *p != '0';
    sdens = num(args, end, "support_density", 0.15);
    nd = num(args, end, "nozzle_diameter", 0.4);
    perimeters = (int) num(args, end, "perimeters", 2);
    speed = num(args, end, "infill_speed", 30);
    travel = num(args, end, "travel_speed", 100);
    temp = (int) num(args, end, "temperature", 200);
    bed = (int) num(args, end, "bed_temperature", 0);
    w = h = 150;
    if (word(args, end, "bed_size", bed_size, sizeof bed_size) != NULL)
        sscanf(bed_size, "%lf,%lf", &w, &h);
    if (nd <= 0) nd = 0.4;
    if (speed <= 0) speed = 30;
    if (travel <= 0) travel = 100;

    /* Estimates: walls as surface x shell thickness, the rest filled at the infill density, plus
     * raft under the footprint and sparse support in the empty part of the bounding box. */
    layers = (d[2] <= flh ? 1 : 1 + (int) ceil((d[2] - flh) / lh - 1e-6)) + raft;
    shell = fmin(volume, area * perimeters * nd);
    used = shell + (volume - shell) * fill
           + raft * lh * (d[0] + 6) * (d[1] + 6) * 0.5
           + (support ? fmax(0, d[0] * d[1] * d[2] - volume) * sdens * 0.5 : 0);
    length = used / FILAMENT_AREA;
    seconds = used / (lh * nd) / speed + layers * 2.0 + 60;

    if ((f = fopen(out, "w")) == NULL)
        return 3;
    base = strrchr(in, '/');
    fprintf(f, "; filename = %s\n", base ? base + 1 : in);
    fprintf(f, "; print_time = %ld\n", (long) (seconds + 0.5));
    if (word(args, end, "machine", machine, sizeof machine) != NULL)
        fprintf(f, "; machine = %s\n", machine);
    if (word(args, end, "filamentid", filament, sizeof filament) != NULL)
        fprintf(f, "; filamentid = %s\n", filament);
    fprintf(f, "; layer_height = %.2f\n; fill_density = %.2f\n; shells = %d\n; speed = %.0f\n",
            lh, fill, perimeters, speed);
    fprintf(f, "; raft_layers = %d\n; support_material = %d\n; support_material_extruder = 1\n"
               "; support_density = %.2f\n", raft, support, sdens);
    fprintf(f, "; total_layers = %d\n; dimension = %.2f:%.2f:%.2f\n; extruder = 1\n", layers,
            d[0], d[1], d[2]);
    fprintf(f, "; nozzle_diameter = %.2f\n; total_filament = %.2f\n; extruder_filament = %.2f:0.00\n",
            nd, length, length);

    fprintf(f, "G21\nG90\nM83\n");
    if (bed > 0)
        fprintf(f, "M190 S%d\n", bed);
    fprintf(f, "M109 S%d\nG28\n", temp);
    text(f, args, end, "front_gcode");
    cx = w / 2 - d[0] / 2;
    cy = h / 2 - d[1] / 2;
    for (k = 0, z = flh; k < layers; k++, z += lh) {
        fprintf(f, "; layer %d\nG1 Z%.3f F%.0f\nG0 X%.3f Y%.3f F%.0f\n", k + 1, z, travel * 60, cx, cy,
                travel * 60);
        for (i = 1; i <= 4; i++) {
            x0 = cx + ((i == 1 || i == 2) ? d[0] : 0);
            y0 = cy + ((i == 2 || i == 3) ? d[1] : 0);
            e = (i % 2 ? d[0] : d[1]) * lh * nd / FILAMENT_AREA;
            fprintf(f, "G1 X%.3f Y%.3f E%.5f F%.0f\n", x0, y0, e, speed * 60);
        }
    }
    fprintf(f, "M104 S0\nM140 S0\n");
    if (!text(f, args, end, "end_gcode"))
        fprintf(f, "M84\n");
    return fclose(f) == 0 ? 0 : 3;
}

JNIEXPORT jint JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_fnXYZ3r(JNIEnv *env, jclass cls, jstring jargs,
                                                                           jobject listener)
{
    const char *args;
    int ret;
    locale_t c, old;
    if (jargs == NULL || (args = (*env)->GetStringUTFChars(env, jargs, NULL)) == NULL)
        return 1;
    /* numbers are read and written with '.' whatever the process locale */
    c = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    old = c ? uselocale(c) : (locale_t) 0;
    ret = slice(args);
    if (c) {
        uselocale(old);
        freelocale(c);
    }
    (*env)->ReleaseStringUTFChars(env, jargs, args);
    return ret;
}

/* Slicing with a parameter array is not supported by this stand-in. */
JNIEXPORT jint JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_fnXYZ3rEx(JNIEnv *env, jclass cls, jstring path,
                                                                             jdoubleArray param, jint threads,
                                                                             jobject listener)
{
    return -1;
}

/* Copies the G-code to the 3w path unchanged: no encryption, whatever the mode. */
JNIEXPORT void JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_encryptGcode(JNIEnv *env, jclass cls, jstring dir,
                                                                               jstring jin, jstring jout, jlong mode)
{
    const char *in, *out;
    char *buf;
    long size;
    FILE *f;
    if (jin == NULL || jout == NULL)
        return;
    in = (*env)->GetStringUTFChars(env, jin, NULL);
    out = (*env)->GetStringUTFChars(env, jout, NULL);
    if (in != NULL && out != NULL && (buf = read_file(in, &size)) != NULL) {
        if ((f = fopen(out, "wb")) != NULL) {
            fwrite(buf, 1, size, f);
            fclose(f);
        }
        free(buf);
    }
    if (in != NULL)
        (*env)->ReleaseStringUTFChars(env, jin, in);
    if (out != NULL)
        (*env)->ReleaseStringUTFChars(env, jout, out);
}

/* .3cp packages are unpacked in Java; nothing to do here. */
JNIEXPORT void JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_get3cpHeader(JNIEnv *env, jclass cls, jstring path,
                                                                               jstring serial)
{
}

/* The stand-in slicer has no per-printer configuration to load. */
JNIEXPORT void JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_fnConfig(JNIEnv *env, jclass cls, jstring serial,
                                                                           jstring ini)
{
}

JNIEXPORT jobject JNICALL Java_com_belvanex_xyzndk_slice_XyzNdkSlice_get3wHeader(JNIEnv *env, jclass cls,
                                                                                 jstring jpath)
{
    const char *path;
    char line[1024], *text = NULL;
    size_t len = 0, cap = 0, l;
    int pairs = 0;
    FILE *f;
    jclass hc;
    jobject header = NULL;

    if (jpath == NULL || (path = (*env)->GetStringUTFChars(env, jpath, NULL)) == NULL)
        return NULL;
    f = fopen(path, "rb");
    while (f != NULL && fgets(line, sizeof line, f) != NULL && line[0] == ';') {
        l = strlen(line);
        if (len + l + 1 > cap && (text = realloc(text, cap = 2 * (len + l + 1))) == NULL)
            break;
        memcpy(text + len, line, l + 1);
        len += l;
        if (strstr(line, " = ") != NULL)
            pairs++;
    }
    if (f != NULL)
        fclose(f);
    if (pairs > 0 && text != NULL && (hc = (*env)->FindClass(env, "com/belvanex/xyzndk/slice/Xyz3wHeader")) != NULL
        && (header = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "()V"))) != NULL) {
        (*env)->SetObjectField(env, header, (*env)->GetFieldID(env, hc, "text", "Ljava/lang/String;"),
                               (*env)->NewStringUTF(env, text));
        (*env)->SetObjectField(env, header, (*env)->GetFieldID(env, hc, "path3w", "Ljava/lang/String;"), jpath);
    }
    free(text);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return header;
}
