/*
 * Stand-in for the native library libmyjni, which the first commit does not hold. It implements
 * NativeLib's two native methods and always refuses: the hash it returns is a NUL character,
 * which no code typed into the unlock screen equals.
 */
#include <jni.h>

/* U+0000 in the modified UTF-8 that NewStringUTF reads. */
static const char REFUSED[] = "\xC0\x80";

JNIEXPORT jstring JNICALL Java_com_zk_metrics_test_NativeLib_getHash(JNIEnv *env, jclass cls, jstring message)
{
	return (*env)->NewStringUTF(env, REFUSED);
}

JNIEXPORT jstring JNICALL Java_com_zk_metrics_test_NativeLib_getMessage(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, REFUSED);
}
