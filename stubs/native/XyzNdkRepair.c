/*
 * Stand-in for the native mesh-repair library (libXyzNdkRepair.so) behind
 * com.belvanex.xyzndk.repair.XyzNdkRepair, written from its Java declarations (nothing calls it).
 * It reads STL models (binary or ASCII) and does plain mesh work: the flaws check counts
 * zero-area facets and edges not shared by exactly two facets (holes, non-manifold edges);
 * reduce and repair drop the zero-area facets; the file repair rewrites the model as binary STL
 * with fresh normals. It does not fill holes or simplify the mesh further.
 */
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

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
    FILE *f = fopen(path, "rb");
    long size = -1, n = 0, i;
    char *buf = NULL, *p;
    const unsigned char *u;
    locale_t c, old;
    *out = NULL;
    if (f == NULL)
        return -1;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
        && (buf = malloc(size + 1)) != NULL && (long) fread(buf, 1, size, f) == size)
        buf[size] = 0;
    else
        size = -1;
    fclose(f);
    u = (const unsigned char *) buf;
    if (size >= 84 && 84 + 50 * (int64_t) (u[80] | u[81] << 8 | u[82] << 16 | (uint32_t) u[83] << 24) == size) {
        n = (size - 84) / 50;
        if (n > 0 && (*out = malloc(n * 9 * sizeof(float))) != NULL)
            for (i = 0; i < n * 9; i++)
                (*out)[i] = le_float(u + 84 + 50 * (i / 9) + 12 + 4 * (i % 9));
    } else if (size > 0 && strstr(buf, "facet") != NULL) {
        for (p = buf; (p = strstr(p, "vertex")) != NULL; p += 6)
            n++;
        n /= 3;
        c = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0); /* '.' decimals whatever the locale */
        old = c ? uselocale(c) : (locale_t) 0;
        if (n > 0 && (*out = malloc(n * 9 * sizeof(float))) != NULL)
            for (i = 0, p = buf; i < n * 3 && (p = strstr(p, "vertex")) != NULL; i++) {
                p += 6;
                (*out)[i * 3] = strtof(p, &p);
                (*out)[i * 3 + 1] = strtof(p, &p);
                (*out)[i * 3 + 2] = strtof(p, &p);
            }
        if (c) {
            uselocale(old);
            freelocale(c);
        }
    }
    free(buf);
    return *out == NULL ? -1 : n;
}

/* Normal of facet t (unnormalised length = twice its area). */
static void normal(const float *t, double *nv)
{
    double a[3], b[3];
    int k;
    for (k = 0; k < 3; k++) {
        a[k] = t[3 + k] - t[k];
        b[k] = t[6 + k] - t[k];
    }
    nv[0] = a[1] * b[2] - a[2] * b[1];
    nv[1] = a[2] * b[0] - a[0] * b[2];
    nv[2] = a[0] * b[1] - a[1] * b[0];
}

static int degenerate(const float *t)
{
    double nv[3];
    normal(t, nv);
    return sqrt(nv[0] * nv[0] + nv[1] * nv[1] + nv[2] * nv[2]) < 1e-12;
}

/* Drops zero-area facets in place; returns the new facet count. */
static long drop_degenerate(float *v, long n)
{
    long i, m = 0;
    for (i = 0; i < n; i++)
        if (!degenerate(v + i * 9))
            memmove(v + 9 * m++, v + i * 9, 9 * sizeof(float));
    return m;
}

static int cmp_floats(const float *x, const float *y, int count)
{
    int k;
    for (k = 0; k < count; k++)
        if (x[k] != y[k])
            return x[k] < y[k] ? -1 : 1;
    return 0;
}

static int cmp_edge(const void *a, const void *b)
{
    return cmp_floats(a, b, 6);
}

/* Counts zero-area facets plus edges (undirected) not shared by exactly two facets. */
static long count_flaws(const float *v, long n)
{
    float *e = malloc(n * 3 * 6 * sizeof(float));
    long i, j, flaws = 0;
    int k, s;
    if (e == NULL)
        return -1;
    for (i = 0; i < n; i++) {
        flaws += degenerate(v + i * 9);
        for (k = 0; k < 3; k++) {
            const float *p = v + i * 9 + k * 3, *q = v + i * 9 + ((k + 1) % 3) * 3;
            s = cmp_floats(p, q, 3) > 0; /* store the smaller endpoint first */
            memcpy(e + (i * 3 + k) * 6, s ? q : p, 3 * sizeof(float));
            memcpy(e + (i * 3 + k) * 6 + 3, s ? p : q, 3 * sizeof(float));
        }
    }
    qsort(e, n * 3, 6 * sizeof(float), cmp_edge);
    for (i = 0; i < n * 3; i = j) {
        for (j = i + 1; j < n * 3 && cmp_edge(e + i * 6, e + j * 6) == 0; j++)
            ;
        flaws += j - i != 2;
    }
    free(e);
    return flaws;
}

static void progress(JNIEnv *env, jobject listener, int value)
{
    jmethodID m;
    if (listener != NULL
        && (m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "showProgress", "(I)V")) != NULL)
        (*env)->CallVoidMethod(env, listener, m, value);
}

/* Builds an XyzStlData holding the facets; flaws < 0 leaves flawsDetect at its Java default. */
static jobject stl_data(JNIEnv *env, const float *v, long n, long flaws)
{
    jclass cls = (*env)->FindClass(env, "com/belvanex/xyzndk/repair/XyzStlData");
    jobject data;
    jfloatArray arr;
    if (cls == NULL || (data = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"))) == NULL
        || (arr = (*env)->NewFloatArray(env, (jsize) (n * 9))) == NULL)
        return NULL;
    (*env)->SetFloatArrayRegion(env, arr, 0, (jsize) (n * 9), v);
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, cls, "vertex_array", "[F"), arr);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "facets_num", "I"), (jint) n);
    if (flaws >= 0)
        (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "flawsDetect", "I"), (jint) flaws);
    return data;
}

static long read_jpath(JNIEnv *env, jstring jpath, float **v)
{
    const char *path;
    long n;
    *v = NULL;
    if (jpath == NULL || (path = (*env)->GetStringUTFChars(env, jpath, NULL)) == NULL)
        return -1;
    n = read_stl(path, v);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return n;
}

/* Rewrites the model file as binary STL without zero-area facets and with recomputed normals. */
JNIEXPORT void JNICALL Java_com_belvanex_xyzndk_repair_XyzNdkRepair_cModelRepair(JNIEnv *env, jclass cls, jstring jpath)
{
    float *v, nf[3];
    double nv[3], len;
    long n, i;
    int k;
    unsigned char head[84] = "binary STL repaired by the mesh-repair stand-in";
    const char *path;
    FILE *f;
    if ((n = read_jpath(env, jpath, &v)) < 0)
        return;
    n = drop_degenerate(v, n);
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path != NULL && (f = fopen(path, "wb")) != NULL) {
        for (k = 0; k < 4; k++)
            head[80 + k] = (unsigned char) ((uint32_t) n >> (8 * k));
        fwrite(head, 1, 84, f);
        for (i = 0; i < n; i++) {
            normal(v + i * 9, nv);
            len = sqrt(nv[0] * nv[0] + nv[1] * nv[1] + nv[2] * nv[2]);
            for (k = 0; k < 3; k++)
                nf[k] = (float) (nv[k] / len);
            /* STL is little-endian; this byte-for-byte write assumes a little-endian host (Arm, x86) */
            fwrite(nf, sizeof(float), 3, f);
            fwrite(v + i * 9, sizeof(float), 9, f);
            fwrite("\0\0", 1, 2, f);
        }
        fclose(f);
    }
    if (path != NULL)
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    free(v);
}

/* True when the model has flaws (see the top comment) or cannot be read; the mode is not used. */
JNIEXPORT jboolean JNICALL Java_com_belvanex_xyzndk_repair_XyzNdkRepair_cFlawsDetect(JNIEnv *env, jclass cls,
                                                                                     jstring jpath, jint mode)
{
    float *v;
    long n = read_jpath(env, jpath, &v), flaws = n < 0 ? 1 : count_flaws(v, n);
    free(v);
    return flaws != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_belvanex_xyzndk_repair_XyzNdkRepair_cMeshReduceFromFile(JNIEnv *env, jclass cls,
                                                                                           jstring jpath,
                                                                                           jobject listener)
{
    float *v;
    long n = read_jpath(env, jpath, &v);
    jobject data = n < 0 ? NULL : stl_data(env, v, drop_degenerate(v, n), -1);
    free(v);
    progress(env, listener, 100);
    return data;
}

/* Loads the model as it is and records its flaw count in flawsDetect. */
JNIEXPORT jobject JNICALL Java_com_belvanex_xyzndk_repair_XyzNdkRepair_cMeshPreprocessorFromFile(JNIEnv *env,
                                                                                                 jclass cls,
                                                                                                 jstring jpath,
                                                                                                 jobject listener)
{
    float *v;
    long n = read_jpath(env, jpath, &v);
    jobject data = n < 0 ? NULL : stl_data(env, v, n, count_flaws(v, n));
    free(v);
    progress(env, listener, 100);
    return data;
}

/* numVertex counts vertices (3 floats each); the facets are the first numVertex / 3 triangles. */
JNIEXPORT jobject JNICALL Java_com_belvanex_xyzndk_repair_XyzNdkRepair_cModelRepairFromData(JNIEnv *env, jclass cls,
                                                                                            jfloatArray array,
                                                                                            jint numVertex,
                                                                                            jobject listener)
{
    long n;
    float *v;
    jobject data = NULL;
    if (array == NULL || numVertex < 3)
        return NULL;
    n = numVertex / 3;
    if (n * 9 > (*env)->GetArrayLength(env, array))
        n = (*env)->GetArrayLength(env, array) / 9;
    if ((v = malloc((n ? n : 1) * 9 * sizeof(float))) == NULL)
        return NULL;
    (*env)->GetFloatArrayRegion(env, array, 0, (jsize) (n * 9), v);
    data = stl_data(env, v, drop_degenerate(v, n), -1);
    free(v);
    progress(env, listener, 100);
    return data;
}
