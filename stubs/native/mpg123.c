/*
 * Stand-in for the app's native MP3 decoder library "mpg123" (LibmpgNativeWrapper), built by the
 * build into target/native: hands the decoding to Debian's libmpg123, which gives 44.1 kHz 16-bit
 * stereo PCM. One stream at a time, as the wrapper expects. Return codes are libmpg123's (0 ok,
 * -10 need more, -11 new format, -12 done).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <mpg123.h>

#define JNI(name) Java_com_selrirex_allconnect_streammanager_internal_nativewrappers_LibmpgNativeWrapper_##name

static mpg123_handle *handle;

static void close_stream(void) {
    if (handle != NULL) {
        mpg123_close(handle);
        mpg123_delete(handle);
        handle = NULL;
    }
}

static int new_stream(void) {
    int error = MPG123_OK;
    close_stream();
    handle = mpg123_new(NULL, &error);
    if (handle == NULL) {
        return error;
    }
    mpg123_format_none(handle);
    return mpg123_format(handle, 44100, MPG123_STEREO, MPG123_ENC_SIGNED_16);
}

JNIEXPORT jboolean JNICALL JNI(ninitLib)(JNIEnv *env, jclass cls) {
    return mpg123_init() == MPG123_OK;
}

JNIEXPORT void JNICALL JNI(ncleanupLib)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL JNI(ninitMP3)(JNIEnv *env, jclass cls, jstring filename) {
    int result = new_stream();
    if (result == MPG123_OK) {
        const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
        result = mpg123_open(handle, path);
        (*env)->ReleaseStringUTFChars(env, filename, path);
    }
    return result;
}

JNIEXPORT jint JNICALL JNI(ninitFeed)(JNIEnv *env, jclass cls) {
    int result = new_stream();
    return result == MPG123_OK ? mpg123_open_feed(handle) : result;
}

JNIEXPORT void JNICALL JNI(ncleanupMP3)(JNIEnv *env, jclass cls) {
    close_stream();
}

JNIEXPORT jint JNICALL JNI(nfeedmp3)(JNIEnv *env, jclass cls, jint size, jbyteArray buffer) {
    if (handle == NULL) {
        return MPG123_ERR;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    int result = mpg123_feed(handle, (const unsigned char *) data, (size_t) size);
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return result;
}

/* Fills the first size bytes of buffer (silence where no PCM came). */
JNIEXPORT jint JNICALL JNI(ndecodeMP3)(JNIEnv *env, jclass cls, jint size, jbyteArray buffer) {
    if (handle == NULL) {
        return MPG123_ERR;
    }
    jsize length = (*env)->GetArrayLength(env, buffer);
    size_t wanted = (size_t) (size < length ? size : length), done = 0;
    jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
    int result = mpg123_read(handle, (unsigned char *) pcm, wanted, &done);
    memset(pcm + done, 0, wanted - done);
    (*env)->ReleaseByteArrayElements(env, buffer, pcm, 0);
    return result;
}

/* pos in milliseconds; returns the new position in milliseconds, or a negative error code. */
JNIEXPORT jint JNICALL JNI(nseekTo)(JNIEnv *env, jclass cls, jint pos) {
    if (handle == NULL) {
        return MPG123_ERR;
    }
    off_t sample = mpg123_seek(handle, (off_t) pos * 44100 / 1000, SEEK_SET);
    return sample < 0 ? (jint) sample : (jint) (sample * 1000 / 44100);
}
