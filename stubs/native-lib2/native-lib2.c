/*
 * Stand-in for the renderer's native library "native-lib2" behind
 * com.dalsarix.invitationmaker2.texture.TemplateSystemNative. The real library draws the scene with
 * GL; this one keeps a handle per object and accepts its components, surface size and animation
 * type, and draws nothing. build/native.sh compiles it with the machine's gcc.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int components;
    int watermarks;
    int width;
    int height;
    int animationType;
    float time;
} Scene;

#define FN(name) Java_com_dalsarix_invitationmaker2_texture_TemplateSystemNative_##name
#define SCENE(handle) ((Scene *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL FN(CreateObjectNative)(JNIEnv *env, jobject self, jobject context) {
    return (jlong) (intptr_t) calloc(1, sizeof(Scene));
}

JNIEXPORT void JNICALL FN(CreatePVComponent)(JNIEnv *env, jobject self, jlong handle, jfloat x,
        jfloat y, jfloat rw, jfloat rh, jfloat angle, jint texture, jfloat step, jfloat offset,
        jint animType) {
    SCENE(handle)->components++;
}

JNIEXPORT void JNICALL FN(CreateWatermarkComponent)(JNIEnv *env, jobject self, jlong handle,
        jfloat x, jfloat y, jfloat rw, jfloat rh, jfloat angle, jint texture, jfloat step,
        jfloat offset, jint animType) {
    SCENE(handle)->watermarks++;
}

JNIEXPORT void JNICALL FN(DrawFrameNative)(JNIEnv *env, jobject self, jlong handle, jfloat time) {
    SCENE(handle)->time = time;
}

JNIEXPORT void JNICALL FN(DeleteObjectNative)(JNIEnv *env, jobject self, jlong handle) {
    free(SCENE(handle));
}

JNIEXPORT void JNICALL FN(SurfaceChangedNative)(JNIEnv *env, jobject self, jlong handle,
        jint width, jint height) {
    SCENE(handle)->width = width;
    SCENE(handle)->height = height;
}

JNIEXPORT void JNICALL FN(SurfaceCreatedNative)(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL FN(SetAnimationTypeNative)(JNIEnv *env, jobject self, jlong handle,
        jint animType) {
    SCENE(handle)->animationType = animType;
}

/* The real library's encoder parameters are not known here: it answers none. */
JNIEXPORT jintArray JNICALL FN(getVideoRecorderParamsJNI)(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewIntArray(env, 0);
}
