/*
 * Wraps the native ALAC encoder from the alac library, which is loaded when the class loads. Calls
 * go straight through to native code, and no encoder state is kept on the Java side.
 */
package com.selrirex.allconnect.streammanager.internal.nativewrappers;

public class LibalacNativeWrapper {

    static {
        System.loadLibrary("alac");
    }

    public static void initialize() {
        init();
    }

    public static void release() {
        finish();
    }

    public static int encode(byte[] inBuffer, byte[] outBuffer, boolean subSiblings, int magicCookie) {
        // The boolean is handed to the native call as the int 1 or 0.
        return subSiblings ? encode12(inBuffer, outBuffer, 1, magicCookie) : encode12(inBuffer, outBuffer, 0, magicCookie);
    }

    public native static void init();

    public native static int encode12(byte[] inBuffer, byte[] outBuffer, int subSiblings, int size);

    public native static int finish();
}
