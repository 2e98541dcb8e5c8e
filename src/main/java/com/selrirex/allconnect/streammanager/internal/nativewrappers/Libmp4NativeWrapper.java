/*
 * Opens an MP4/M4A source through the native ffmpeg-jni library, decodes it into caller buffers,
 * and closes it. openFile stores one static handle and format. decodeBuffer and close both act on
 * that shared handle, so a later openFile redirects them to the new stream.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormatInfo;
import unnamed.Logger;

public class Libmp4NativeWrapper {

    static {
        System.loadLibrary("ffmpeg-jni");
    }

    private static int handle;
    private static AudioFormatInfo sampleInfo;

    public static boolean openFile(String url) {
        int[] sampleInfoA = new int[3];
        // A zero handle signals failure, and the value is logged before the format is built.
        handle = open(url, sampleInfoA);
        Logger.debug("open ret " + handle);
        sampleInfo = new AudioFormatInfo(sampleInfoA[0], sampleInfoA[1], sampleInfoA[2]);
        Logger.debug("Sample rate m4a is " + Libmp4NativeWrapper.sampleInfo.getSampleRate());
        // sampleInfo is replaced even when the open fails.
        return handle != 0;
    }

    public static int decodeBuffer(byte[] buffer) {
        return decode(handle, buffer, buffer.length);
    }

    public static void close() {
        // The native close result is discarded, and the handle field keeps its old value.
        close(handle);
    }

    private native static int open(String rawUrl, int[] sampleInfoA);

    private native static int decode(int handle, byte[] buffer, int size);

    private native static int close(int handle);
}
