/*
 * Decodes a local MP3 file with the native mpg decoder in 1408-byte pieces, re-encodes each piece
 * with the native ALAC encoder and feeds it to a UdpStreamSession. The constructor runs init,
 * which clears the RtpSender queue, initializes the encoder and opens the file, logging the open
 * result. Each decode call produces at most one packet. seek raises a flag that makes decode skip
 * the decoder while the native seek runs.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibmpgNativeWrapper;

public class Mp3MusicHandler extends MusicHandler {
    int size;
    UdpStreamSession session;
    private final String TAG = getClass().getSimpleName();
    /**
     * frameSize is already 1408 here because MusicHandler's initializers run before this class's,
     * so the decoder is asked for 1408 bytes per call.
     */
    byte[] buffer = new byte[frameSize];
    byte[] outBuffer = new byte[frameSize + 15];
    private boolean stopped = false;
    private boolean seeking = false;

    public Mp3MusicHandler(String path, boolean outputFlag, UdpStreamSession session) {
        if (path == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.sourcePath = path;
        this.outputFlag = outputFlag;
        this.session = session;
        stopped = false;

        init();
    }

    @Override
    protected void init() {
        RtpSender.getInstance().clearQueue();
        initAlac();
        initMp3();
    }

    private int initMp3() {
        LibmpgNativeWrapper.initDecoder();
        int result = LibmpgNativeWrapper.openMp3(sourcePath);

        if (result != 0) {
            Logger.debug("Init Error " + result);
        } else {
            Logger.debug("MP3 Init success");
        }
        return result;
    }

    private int initAlac() {
        LibalacNativeWrapper.initialize();
        return 0;
    }

    @Override
    public int seek(int time) {
        seeking = true;
        int status = LibmpgNativeWrapper.seekTo(time);
        // Queued packets are dropped so that audio from before the seek position is not sent after
        // it.
        session.clearQueue();
        seeking = false;

        return status;
    }

    @Override
    public int decode() {
        if (!seeking && !stopped) {
            // While a seek is in progress, or after release, this returns 1 without touching the
            // native decoder.
            int decodeResult = LibmpgNativeWrapper.decodeMp3(frameSize, buffer);
            // 0: ok, -11: new format
            if (decodeResult == 0 || decodeResult == -11) {
                // The whole 1408-byte buffer is encoded, since the decoder's return value is used
                // only as a status.
                size = LibalacNativeWrapper.encode(buffer, outBuffer, outputFlag, buffer.length);
                byte[] outByte = new byte[size];
                System.arraycopy(outBuffer, 0, outByte, 0, size);
                deliver(outByte);
            } else {
                // Any other decoder status returns 0 and produces no packet.
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void release() {
        stopped = true;
        LibmpgNativeWrapper.cleanupDecoder();
        LibmpgNativeWrapper.cleanupMp3();
        LibalacNativeWrapper.release();
    }

    private void deliver(byte[] out) {
        session.feedAudio( out);
    }
}
