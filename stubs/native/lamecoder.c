/* Stand-in for the app's native library Lamecoder (LAME and the karaoke sound effects behind
   com.torrono.imusic.kalaok.util.LameCoder), built by the Maven build for the JVM host and loaded by
   LameCoder's own System.loadLibrary from java.library.path. Each native method the app calls hands
   on to the Java class stubs.lame.Lame, which does the work. */
#include <jni.h>

#define F(name) Java_com_torrono_imusic_kalaok_util_LameCoder_##name
#define M(name, sig) jclass c = (*env)->FindClass(env, "stubs/lame/Lame"); \
	jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig)

JNIEXPORT void JNICALL F(linit)(JNIEnv *env, jclass k, jint rate, jint channels, jint outRate, jint kbps, jint quality) {
	M("linit", "(IIIII)V");
	(*env)->CallStaticVoidMethod(env, c, m, rate, channels, outRate, kbps, quality);
}

JNIEXPORT jint JNICALL F(lencode)(JNIEnv *env, jclass k, jshortArray left, jshortArray right, jint samples, jbyteArray mp3) {
	M("lencode", "([S[SI[B)I");
	return (*env)->CallStaticIntMethod(env, c, m, left, right, samples, mp3);
}

JNIEXPORT void JNICALL F(lclose)(JNIEnv *env, jclass k) {
	M("lclose", "()V");
	(*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT void JNICALL F(init)(JNIEnv *env, jobject self, jint rate, jint channels, jstring mp3File) {
	M("init", "(Ljava/lang/Object;IILjava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, c, m, self, rate, channels, mp3File);
}

JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jobject self, jbyteArray data, jint length) {
	M("encode", "(Ljava/lang/Object;[BI)I");
	return (*env)->CallStaticIntMethod(env, c, m, self, data, length);
}

JNIEXPORT void JNICALL F(release)(JNIEnv *env, jobject self) {
	M("release", "(Ljava/lang/Object;)V");
	(*env)->CallStaticVoidMethod(env, c, m, self);
}

JNIEXPORT jint JNICALL F(Mp3ToWavBasedOnTime)(JNIEnv *env, jobject self, jstring mp3, jstring wav, jint start, jint end) {
	M("Mp3ToWavBasedOnTime", "(Ljava/lang/String;Ljava/lang/String;II)I");
	return (*env)->CallStaticIntMethod(env, c, m, mp3, wav, start, end);
}

JNIEXPORT jint JNICALL F(ReverbWavFile)(JNIEnv *env, jobject self, jstring in, jstring out, jfloat gain, jfloat reverberance,
		jfloat hfdamping, jfloat roomsize, jfloat stereodepth, jfloat predelay, jfloat wetgain) {
	M("copy", "(Ljava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, in, out);
}

JNIEXPORT jint JNICALL F(baseMergeWav)(JNIEnv *env, jobject self, jint type, jstring voice, jstring accompaniment, jstring out) {
	M("merge", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, voice, accompaniment, out);
}
