/*
 * Stand-in for the drone SDK's native library uav_jni2, which belongs to the device and is not
 * to be had here. It is no drone: it works as a loop-back device behind HotUAV2's native methods.
 *
 * nativeStart starts the link and delivers, as the camera would, each JPEG file that the
 * environment variable HOTUAV2_JPEGS names (paths separated by ':') through cbJpegFromNative with
 * a rising seq. nativeSendCommand hands its first len bytes back through cbCtlMsgFromNative, as
 * the MCU's answer, with a rising seq. The Maven build compiles it into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jboolean started = JNI_FALSE;
static jlong jpegSeq = 0;
static jint mcuSeq = 0;
static jint qPara[4];

static jbyteArray toJavaBytes(JNIEnv *env, const char *data, jsize len)
{
	jbyteArray array = (*env)->NewByteArray(env, len);
	if (array != NULL) {
		(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *)data);
	}
	return array;
}

/* Reads a whole file; returns its bytes (to be freed) and sets *len, or NULL. */
static char *readFile(const char *path, long *len)
{
	FILE *file = fopen(path, "rb");
	char *data = NULL;
	if (file == NULL) {
		fprintf(stderr, "uav_jni2 stand-in: cannot open %s\n", path);
		return NULL;
	}
	if (fseek(file, 0, SEEK_END) == 0 && (*len = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0) {
		data = malloc(*len > 0 ? *len : 1);
		if (data != NULL && fread(data, 1, *len, file) != (size_t)*len) {
			free(data);
			data = NULL;
		}
	}
	fclose(file);
	return data;
}

JNIEXPORT void JNICALL Java_hot_com_uavsdk2_HotUAV2_nativeStart(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cbJpegFromNative", "([BJB)I");
	const char *names = getenv("HOTUAV2_JPEGS");
	char *list, *path, *rest;

	started = JNI_TRUE;
	if (cb == NULL || names == NULL) {
		return;
	}
	list = strdup(names);
	for (path = strtok_r(list, ":", &rest); path != NULL; path = strtok_r(NULL, ":", &rest)) {
		long len = 0;
		char *data = readFile(path, &len);
		jbyteArray pic;
		if (data == NULL) {
			continue;
		}
		pic = toJavaBytes(env, data, (jsize)len);
		free(data);
		if (pic == NULL) {
			break;
		}
		/* The quality byte is the camera's own rating; the files carry none, so it is 0. */
		(*env)->CallStaticIntMethod(env, cls, cb, pic, ++jpegSeq, (jbyte)0);
		(*env)->DeleteLocalRef(env, pic);
		if ((*env)->ExceptionCheck(env)) {
			break;
		}
	}
	free(list);
}

JNIEXPORT jboolean JNICALL Java_hot_com_uavsdk2_HotUAV2_nativeInstanceRun(JNIEnv *env, jobject self)
{
	return started;
}

JNIEXPORT jint JNICALL Java_hot_com_uavsdk2_HotUAV2_nativeSetQPara(JNIEnv *env, jobject self,
		jint rowThreshold, jint colThreshold, jint shieldDistance, jint diffOThreshold)
{
	qPara[0] = rowThreshold;
	qPara[1] = colThreshold;
	qPara[2] = shieldDistance;
	qPara[3] = diffOThreshold;
	return 0;
}

JNIEXPORT jint JNICALL Java_hot_com_uavsdk2_HotUAV2_nativeSendCommand(JNIEnv *env, jobject self,
		jbyteArray commands, jint len)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID cb = (*env)->GetStaticMethodID(env, cls, "cbCtlMsgFromNative", "([BII)I");
	jsize count = commands == NULL ? 0 : (*env)->GetArrayLength(env, commands);
	jbyte *bytes;
	jbyteArray answer;

	if (len < count) {
		count = len < 0 ? 0 : len;
	}
	bytes = count > 0 ? (*env)->GetByteArrayElements(env, commands, NULL) : NULL;
	answer = toJavaBytes(env, (const char *)bytes, count);
	if (bytes != NULL) {
		(*env)->ReleaseByteArrayElements(env, commands, bytes, JNI_ABORT);
	}
	if (cb == NULL || answer == NULL) {
		return -1;
	}
	(*env)->CallStaticIntMethod(env, cls, cb, answer, ++mcuSeq, count);
	(*env)->DeleteLocalRef(env, answer);
	return len;
}
