/* Stand-in for the SDK's native library "PelriTec" (libPelriTec.so): PelriTecNativeMethod's two base URLs come
 * from the environment variables PELRITEC_USER_BASE_URL and PELRITEC_PAY_BASE_URL ("" when unset), so the SDK
 * talks to the stand-in server. */
#include <jni.h>
#include <stdlib.h>

static jstring env_string(JNIEnv *env, const char *name)
{
	const char *value = getenv(name);
	return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_pelritec_sdk_utils_PelriTecNativeMethod_setUserBaseUrl(JNIEnv *env, jclass cls)
{
	return env_string(env, "PELRITEC_USER_BASE_URL");
}

JNIEXPORT jstring JNICALL Java_com_pelritec_sdk_utils_PelriTecNativeMethod_setPayBaseUrl(JNIEnv *env, jclass cls)
{
	return env_string(env, "PELRITEC_PAY_BASE_URL");
}
