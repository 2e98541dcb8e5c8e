/*
 * Stand-in for the app's native ALAC encoder library "alac" (LibalacNativeWrapper), built by the
 * build into target/native. Each call writes one uncompressed ("verbatim") Apple Lossless frame of
 * 16-bit stereo PCM, which every ALAC decoder plays. The encryption that the flag asks for needs the
 * AES key behind RaopClient's rsaaeskey, which is not known here: frames go out unencrypted (the
 * AirPlay receiver stand-in never asks for encryption).
 */
#include <jni.h>
#include <string.h>

#define FRAME_SAMPLES 352 /* the frame length RaopClient announces in its fmtp line */

static void put_bits(unsigned char *out, int *pos, unsigned int value, int bits) {
    for (int i = bits - 1; i >= 0; i--, (*pos)++) {
        if ((value >> i) & 1) {
            out[*pos >> 3] |= 0x80 >> (*pos & 7);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_selrirex_allconnect_streammanager_internal_nativewrappers_LibalacNativeWrapper_init(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL
Java_com_selrirex_allconnect_streammanager_internal_nativewrappers_LibalacNativeWrapper_finish(JNIEnv *env, jclass cls) {
    return 0;
}

/* in: interleaved little-endian 16-bit stereo PCM, size bytes; returns the frame's length in out. */
JNIEXPORT jint JNICALL
Java_com_selrirex_allconnect_streammanager_internal_nativewrappers_LibalacNativeWrapper_encode12(
        JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint encrypt, jint size) {
    jsize inLength = (*env)->GetArrayLength(env, in);
    int samples = (size < inLength ? size : inLength) / 4;
    int bytes = (samples * 32 + 23 + 32 + 3 + 7) / 8;
    if (bytes > (*env)->GetArrayLength(env, out)) {
        return 0;
    }
    jbyte *pcm = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *frame = (*env)->GetByteArrayElements(env, out, NULL);
    unsigned char *o = (unsigned char *) frame;
    const unsigned char *p = (const unsigned char *) pcm;
    int pos = 0;
    memset(o, 0, bytes);
    put_bits(o, &pos, 1, 3);                       /* channel pair element */
    put_bits(o, &pos, 0, 4);                       /* element tag */
    put_bits(o, &pos, 0, 12);                      /* unused */
    put_bits(o, &pos, samples != FRAME_SAMPLES, 1); /* sample count given */
    put_bits(o, &pos, 0, 2);                       /* no extra bits */
    put_bits(o, &pos, 1, 1);                       /* not compressed */
    if (samples != FRAME_SAMPLES) {
        put_bits(o, &pos, (unsigned int) samples, 32);
    }
    for (int i = 0; i < samples * 2; i++) {
        put_bits(o, &pos, (unsigned int) (p[2 * i] | (p[2 * i + 1] << 8)), 16);
    }
    put_bits(o, &pos, 7, 3);                       /* end of frame */
    (*env)->ReleaseByteArrayElements(env, in, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, frame, 0);
    return (pos + 7) / 8;
}
