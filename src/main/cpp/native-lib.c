/* The app's native layer: NativeCaller.b() says it is there, abc(n) hands out ids by number. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_dratenor_hazari_NativeCaller_b(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_dratenor_hazari_NativeCaller_abc(JNIEnv *env, jclass cls, jint a) {
    /* 109: the Audience Network interstitial placement id (a placeholder). */
    if (a == 109) {
        return (*env)->NewStringUTF(env, "000000000000000_000000000000000");
    }
    return (*env)->NewStringUTF(env, "");
}
