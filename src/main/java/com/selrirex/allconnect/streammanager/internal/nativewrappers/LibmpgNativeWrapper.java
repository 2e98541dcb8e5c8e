/*
 * Thin static bridge to the native mpg123 library. Each public method forwards to exactly one
 * native call, and cleanupMp3 also logs first. No decoder state is held in Java, so stream state
 * and call order are handled entirely on the native side.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

import unnamed.Logger;

public class LibmpgNativeWrapper {

    static {
        System.loadLibrary("mpg123");
    }

    public static boolean initDecoder() {
        return ninitLib();
    }

    public static void cleanupDecoder() {
        ncleanupLib();
    }

    public static int openMp3(String filename) {
        return ninitMP3(filename);
    }

    public static int initFeed() {
        return ninitFeed();
    }

    public static int feedMp3(byte[] in, int size) {
        // The native signature takes the size before the buffer, so the arguments are swapped
        // here.
        return nfeedmp3(size, in);
    }

    public static int decodeMp3(int handle, byte[] out) {
        // The handle is passed through as the native fd parameter.
        return ndecodeMP3(handle, out);
    }

    public static void cleanupMp3() {
        Logger.debug("Mp3 CleanUP");
        ncleanupMP3();
    }

    /**
     * Returns the native seek result unchanged.
     */
    public static int seekTo(int pos) {
        return nseekTo(pos);
    }

    private native static boolean ninitLib();

    private native static void ncleanupLib();

    private native static int ninitMP3(String filename);

    private native static void ncleanupMP3();

    private native static int ndecodeMP3(int fd, byte[] buffer);

    private native static int ninitFeed();

    private native static int nfeedmp3(int size, byte[] buffer);

    private native static int nseekTo(int pos);
}
