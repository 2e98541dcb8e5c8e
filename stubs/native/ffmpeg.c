/*
 * Stand-in for the app's native decoder libraries "ffmpeg-jni" (Libmp4NativeWrapper),
 * "ffmpegFLAC-jni" (LibflacNativeWrapper) and "tremolo-jni" (LibvorbisNativeWrapper), built by the
 * build into target/native from this one file, WRAPPER naming the class. Hands the demuxing and
 * decoding to Debian's FFmpeg libraries and gives 44.1 kHz 16-bit stereo PCM, the format the
 * music handlers frame for the ALAC encoder. open returns a handle (0 on failure) and fills
 * {sample rate, channels, bits}; decode returns the PCM bytes written, or -1 at the end.
 */
#include <jni.h>
#include <stdlib.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswresample/swresample.h>

#define JOIN(wrapper, name) Java_com_selrirex_allconnect_streammanager_internal_nativewrappers_##wrapper##_##name
#define NAME(wrapper, name) JOIN(wrapper, name)
#define JNI(name) NAME(WRAPPER, name)
#define MAX_STREAMS 16

typedef struct {
    AVFormatContext *format;
    AVCodecContext *codec;
    SwrContext *resampler;
    AVPacket *packet;
    AVFrame *frame;
    int stream;
    int drained;
} Decoder;

static Decoder *decoders[MAX_STREAMS + 1];

static void release(Decoder *d) {
    swr_free(&d->resampler);
    avcodec_free_context(&d->codec);
    avformat_close_input(&d->format);
    av_packet_free(&d->packet);
    av_frame_free(&d->frame);
    free(d);
}

static Decoder *open_decoder(const char *url) {
    Decoder *d = calloc(1, sizeof(Decoder));
    const AVCodec *codec = NULL;
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    d->packet = av_packet_alloc();
    d->frame = av_frame_alloc();
    if (avformat_open_input(&d->format, url, NULL, NULL) < 0
            || avformat_find_stream_info(d->format, NULL) < 0
            || (d->stream = av_find_best_stream(d->format, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0
            || (d->codec = avcodec_alloc_context3(codec)) == NULL
            || avcodec_parameters_to_context(d->codec, d->format->streams[d->stream]->codecpar) < 0
            || avcodec_open2(d->codec, codec, NULL) < 0
            || swr_alloc_set_opts2(&d->resampler, &stereo, AV_SAMPLE_FMT_S16, 44100, &d->codec->ch_layout,
                    d->codec->sample_fmt, d->codec->sample_rate, 0, NULL) < 0
            || swr_init(d->resampler) < 0) {
        release(d);
        return NULL;
    }
    return d;
}

/* Converts into out (room for max stereo samples) until some PCM comes, or the end. */
static int decode(Decoder *d, uint8_t *out, int max) {
    for (;;) {
        if (d->drained || swr_get_out_samples(d->resampler, 0) >= max) {
            int samples = swr_convert(d->resampler, &out, max, NULL, 0);
            if (samples > 0) {
                return samples * 4;
            }
            if (d->drained) {
                return -1;
            }
        }
        int result = avcodec_receive_frame(d->codec, d->frame);
        if (result == 0) {
            int samples = swr_convert(d->resampler, &out, max, (const uint8_t **) d->frame->extended_data,
                    d->frame->nb_samples);
            av_frame_unref(d->frame);
            if (samples > 0) {
                return samples * 4;
            }
        } else if (result == AVERROR_EOF) {
            d->drained = 1;
        } else if (result != AVERROR(EAGAIN)) {
            return -1;
        } else if (av_read_frame(d->format, d->packet) < 0) {
            avcodec_send_packet(d->codec, NULL);
        } else {
            if (d->packet->stream_index == d->stream) {
                avcodec_send_packet(d->codec, d->packet);
            }
            av_packet_unref(d->packet);
        }
    }
}

JNIEXPORT jint JNICALL JNI(open)(JNIEnv *env, jclass cls, jstring url, jintArray sampleInfo) {
    int handle = 1;
    while (handle <= MAX_STREAMS && decoders[handle] != NULL) {
        handle++;
    }
    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    Decoder *d = handle <= MAX_STREAMS ? open_decoder(path) : NULL;
    (*env)->ReleaseStringUTFChars(env, url, path);
    if (d == NULL) {
        return 0;
    }
    jint info[3] = { 44100, 2, 16 };
    (*env)->SetIntArrayRegion(env, sampleInfo, 0, 3, info);
    decoders[handle] = d;
    return handle;
}

JNIEXPORT jint JNICALL JNI(decode)(JNIEnv *env, jclass cls, jint handle, jbyteArray buffer, jint size) {
    if (handle < 1 || handle > MAX_STREAMS || decoders[handle] == NULL) {
        return -1;
    }
    jsize length = (*env)->GetArrayLength(env, buffer);
    jbyte *pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
    int result = decode(decoders[handle], (uint8_t *) pcm, (size < length ? size : length) / 4);
    (*env)->ReleaseByteArrayElements(env, buffer, pcm, 0);
    return result;
}

JNIEXPORT jint JNICALL JNI(close)(JNIEnv *env, jclass cls, jint handle) {
    if (handle < 1 || handle > MAX_STREAMS || decoders[handle] == NULL) {
        return -1;
    }
    release(decoders[handle]);
    decoders[handle] = NULL;
    return 0;
}
