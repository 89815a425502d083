// Stand-in for the app's native key library (libapi-keys): hands back key material from local settings; it holds and decodes none.
/*
 * co.valmera.app.ValmeraApplication loads this with System.loadLibrary("api-keys") and calls its
 * two natives. Each returns the value of a local setting, an environment variable of the process
 * running the app, or "" when that variable is unset:
 *   getMagic()    -> VALMERA_MAGIC
 *   getNewMagic() -> VALMERA_NEW_MAGIC
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting_or_empty(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL
Java_co_valmera_app_ValmeraApplication_getMagic(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return setting_or_empty(env, "VALMERA_MAGIC");
}

JNIEXPORT jstring JNICALL
Java_co_valmera_app_ValmeraApplication_getNewMagic(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return setting_or_empty(env, "VALMERA_NEW_MAGIC");
}
