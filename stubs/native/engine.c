/*
 * Stand-in for the Marmalade engine's native side, which is not here. The game's Java code answers the
 * engine through the native methods of HCFont and MessageBox; this library implements them by printing
 * what they receive and appending it, one line per call, to the Java system property "engine.calls".
 * The build compiles it with gcc into target/libengine.so; LoaderActivity loads it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void record(JNIEnv *env, const char *line)
{
	printf("engine: %s\n", line);
	fflush(stdout);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "engine.calls");
	jstring old = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key, (*env)->NewStringUTF(env, ""));
	const char *prev = (*env)->GetStringUTFChars(env, old, NULL);
	size_t n = strlen(prev) + strlen(line) + 2;
	char *all = malloc(n);
	snprintf(all, n, "%s%s\n", prev, line);
	(*env)->ReleaseStringUTFChars(env, old, prev);
	(*env)->CallStaticObjectMethod(env, sys, set, key, (*env)->NewStringUTF(env, all));
	free(all);
}

JNIEXPORT void JNICALL Java_HCFont_LogP(JNIEnv *env, jclass cls, jstring text)
{
	const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
	size_t n = strlen(s) + 8;
	char *line = malloc(n);
	snprintf(line, n, "LogP %s", s);
	if (text)
		(*env)->ReleaseStringUTFChars(env, text, s);
	record(env, line);
	free(line);
}

JNIEXPORT void JNICALL Java_HCFont_ShowMessage(JNIEnv *env, jclass cls)
{
	record(env, "ShowMessage");
}

JNIEXPORT void JNICALL Java_HCFont_Start(JNIEnv *env, jclass cls, jboolean successful)
{
	record(env, successful ? "Start true" : "Start false");
}

JNIEXPORT void JNICALL Java_MessageBox_MessageBoxComplete(JNIEnv *env, jobject self, jint result)
{
	char line[40];
	snprintf(line, sizeof line, "MessageBoxComplete %d", (int) result);
	record(env, line);
}
