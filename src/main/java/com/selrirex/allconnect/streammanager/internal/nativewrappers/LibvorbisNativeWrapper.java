/*
 * Opens an Ogg Vorbis source through the native tremolo-jni library and decodes it into caller
 * buffers. openFile stores one static handle and format that decodeBuffer reuses, so a second
 * openFile redirects later decodes.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.AudioFormatInfo;
import unnamed.Logger;

public class LibvorbisNativeWrapper {

    static {
        System.loadLibrary("tremolo-jni");
    }

    private static int handle;
    private static AudioFormatInfo sampleInfo;

    public static boolean openFile(String url) {
        int[] sampleInfoA = new int[3];
        // Zero means the open failed, and the format array is still wrapped afterwards.
        handle = open(url, sampleInfoA);
        sampleInfo = new AudioFormatInfo(sampleInfoA[0], sampleInfoA[1], sampleInfoA[2]);
        Logger.debug("Sample rate ogg is " + LibvorbisNativeWrapper.sampleInfo.getSampleRate());
        return handle != 0;
    }

    public static int decodeBuffer(byte[] buffer) {
        return decode(handle, buffer, buffer.length);
    }

    /**
     * Nothing is released here, because no native close is declared for this library.
     */
    public static void close() {
        // No-op.
    }

    private native static int open(String filename, int[] sampleInfoA);

    private native static int decode(int handle, byte[] buffer, int size);
}
