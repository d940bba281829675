/*
 * Stand-in for the native library "native-lib" behind com.dalsarix.invitationmaker2.main.JniUtils,
 * which hides the app's art. It decodes nothing: decryptResourceJNI returns
 * the bytes of the asset stored under the requested name unchanged (a missing asset throws the
 * AssetManager's IOException). build/native.sh compiles it with the machine's gcc.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_dalsarix_invitationmaker2_main_JniUtils_decryptResourceJNI(
        JNIEnv *env, jclass cls, jobject context, jstring name) {
    jmethodID getAssets = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context),
            "getAssets", "()Landroid/content/res/AssetManager;");
    jobject assets = (*env)->CallObjectMethod(env, context, getAssets);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets),
            "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, name);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass stream = (*env)->FindClass(env, "java/io/InputStream");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, in,
            (*env)->GetMethodID(env, stream, "readAllBytes", "()[B"));
    jthrowable failure = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
    if (failure != NULL) {
        (*env)->Throw(env, failure);
        return NULL;
    }
    return bytes;
}
