/*
 * Stand-in for the device's native library "zaltavo" (libzaltavo.so), which can't be had here.
 * It implements exactly the natives that AppProperties declares, each computing its answer:
 * the clock, the boot time, a device id read from this machine, the PIN mix that the sign-in
 * service stand-in recomputes, the token handed to apps, and the key of the default ACL resource.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* Key of the default ACL resource (ResourceStrings.defaultAcl), as hex. */
#define DEFAULT_ACL_KEY "3A1F5C7E9B2D4068A1C3E5F708192B3D"
/* Key of the PIN mix; the sign-in service stand-in uses the same one. */
#define PIN_KEY 0x5DEECE66DLL

static long long now_ms(clockid_t clock) {
    struct timespec ts;
    clock_gettime(clock, &ts);
    return (long long) ts.tv_sec * 1000LL + ts.tv_nsec / 1000000LL;
}

JNIEXPORT jlong JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_LCTs2(JNIEnv *env, jobject self) {
    return now_ms(CLOCK_REALTIME);
}

JNIEXPORT jlong JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_LCTs1(JNIEnv *env, jobject self, jlong timestamp) {
    return timestamp - now_ms(CLOCK_BOOTTIME);
}

JNIEXPORT jlong JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_pin(JNIEnv *env, jobject self, jlong seed, jlong timestamp) {
    unsigned long long x = (unsigned long long) seed * 31ULL + (unsigned long long) timestamp;
    x ^= (unsigned long long) PIN_KEY;
    x ^= x >> 29;
    x *= 0xBF58476D1CE4E5B9ULL;
    x ^= x >> 32;
    return (jlong) (x % 100000000ULL);
}

/* 15 decimal digits (IMEI) or 14 hex digits (MEID), taken from /etc/machine-id. */
JNIEXPORT jstring JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_LCId(JNIEnv *env, jobject self, jboolean isIMEI) {
    char id[64] = "0123456789abcdef0123456789abcdef";
    FILE *f = fopen("/etc/machine-id", "r");
    if (f != NULL) {
        if (fgets(id, sizeof id, f) == NULL)
            strcpy(id, "0123456789abcdef0123456789abcdef");
        fclose(f);
    }
    char out[16];
    if (isIMEI) {
        unsigned long long h = 1469598103934665603ULL;
        for (const char *p = id; *p && *p != '\n'; p++)
            h = (h ^ (unsigned char) *p) * 1099511628211ULL;
        snprintf(out, sizeof out, "35%013llu", h % 10000000000000ULL);
    } else {
        snprintf(out, sizeof out, "A0%.12s", id);
        for (char *p = out; *p; p++)
            if (*p >= 'a' && *p <= 'f') *p -= 32;
    }
    return (*env)->NewStringUTF(env, out);
}

/* The token that apps get: the Base64 form of the stored hex token. */
JNIEXPORT jstring JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_callZaltavo(JNIEnv *env, jobject self, jstring appParam, jstring paramName) {
    static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    if (paramName == NULL)
        return NULL;
    const char *hex = (*env)->GetStringUTFChars(env, paramName, NULL);
    size_t n = strlen(hex) / 2;
    unsigned char bytes[4096];
    char out[5500];
    if (n > sizeof bytes) n = sizeof bytes;
    for (size_t i = 0; i < n; i++) {
        unsigned int b = 0;
        sscanf(hex + 2 * i, "%2x", &b);
        bytes[i] = (unsigned char) b;
    }
    (*env)->ReleaseStringUTFChars(env, paramName, hex);
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        unsigned int v = bytes[i] << 16 | (i + 1 < n ? bytes[i + 1] << 8 : 0) | (i + 2 < n ? bytes[i + 2] : 0);
        out[o++] = b64[v >> 18 & 63];
        out[o++] = b64[v >> 12 & 63];
        out[o++] = i + 1 < n ? b64[v >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? b64[v & 63] : '=';
    }
    out[o] = 0;
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_zaltavo_verizon_ssoengine_library_util_AppProperties_getDefaultACLKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, DEFAULT_ACL_KEY);
}
