/*
 * Stand-in for the game's native library libcocos2dcpp.so (the cocos2d-x engine plus game code).
 * Only answers Cocos2dxActivity.getGLContextAttrs(): RGBA 8 bits each, depth 24, stencil 8 and
 * no multisampling.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL
Java_org_cocos2dx_lib_Cocos2dxActivity_getGLContextAttrs(JNIEnv *env, jclass clazz) {
    (void) clazz;
    const jint attrs[7] = {8, 8, 8, 8, 24, 8, 0};
    jintArray result = (*env)->NewIntArray(env, 7);
    if (result == NULL)
        return NULL;
    (*env)->SetIntArrayRegion(env, result, 0, 7, attrs);
    return result;
}
