/* The native key library behind ApiController.getApiKey(): hands back the content server's key
 * from the environment variable PICSLAND_API_KEY, or an empty string when it is unset. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_gardera_picsland_api_controllers_ApiController_getApiKey(JNIEnv *env, jclass cls) {
    const char *key = getenv("PICSLAND_API_KEY");
    return (*env)->NewStringUTF(env, key != NULL ? key : "");
}
