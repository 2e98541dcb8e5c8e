/*
 * Opens a FLAC source through the native ffmpegFLAC-jni library and decodes it into caller
 * buffers. openFile stores one static handle and format, and decodeBuffer reuses that handle. A
 * second openFile replaces the handle that later decodeBuffer calls use.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormatInfo;
import unnamed.Logger;

public class LibflacNativeWrapper {

    static {
        System.loadLibrary("ffmpegFLAC-jni");
    }

    private static int handle;
    private static AudioFormatInfo sampleInfo;

    public static boolean openFile(String url) {
        // The native open fills three ints, which become the AudioFormatInfo constructor arguments
        // in this order.
        int[] sampleInfoA = new int[3];
        handle = open(url, sampleInfoA);
        sampleInfo = new AudioFormatInfo(sampleInfoA[0], sampleInfoA[1], sampleInfoA[2]);
        Logger.debug("Sample rate flac is " + LibflacNativeWrapper.sampleInfo.getSampleRate());
        // A zero handle means the open failed, but sampleInfo is replaced even then.
        return handle != 0;
    }

    public static int decodeBuffer(byte[] buffer) {
        // Asks native code to fill the whole buffer and returns its result unchanged.
        return decode(handle, buffer, buffer.length);
    }

    private native static int open(String rawUrl, int[] sampleInfoA);

    private native static int decode(int handle, byte[] buffer, int size);
}
