/*
 * Decodes a local FLAC file through a native decoder, cuts the PCM output into 1408-byte frames
 * with FrameSplitter, re-encodes each frame with the native ALAC encoder and queues it on a
 * UdpStreamSession. The constructor opens the file and then runs init, which clears the RtpSender
 * queue, creates the splitter and initializes the encoder. Each decode call sends at most one
 * frame. Once the decoder reports end of stream, later calls drain the queued frames one by one
 * and return 0 when none are left.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibflacNativeWrapper;

import java.io.IOException;

public class FlacMusicHandler extends MusicHandler {
    UdpStreamSession session;
    int size;
    FrameSplitter frameSplitter;
    boolean endOfStream = false;
    private final String TAG = getClass().getSimpleName();
    /**
     * Scratch array passed to the native decoder; only its first decodedBytes bytes are copied
     * out.
     */
    byte[] buffer = new byte[192000];
    /**
     * frameSize is already 1408 when this initializer runs, because MusicHandler's field
     * initializers run first, so this holds 1423 bytes.
     */
    byte[] outBuffer = new byte[frameSize + 15];
    private boolean stopped = false;

    public FlacMusicHandler(String sourcePath, boolean isVideo, UdpStreamSession session) {
        if (sourcePath == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.sourcePath = sourcePath;
        this.outputFlag = isVideo;
        LibflacNativeWrapper.openFile(this.sourcePath);
        endOfStream = false;
        this.session = session;
        stopped = false;

        init();
    }

    @Override
    public int decode() {

        if(!stopped) {

            // After end of stream the decoder is not called again and decodedBytes is -1.
            int decodedBytes = !endOfStream ? LibflacNativeWrapper.decodeBuffer(buffer) : -1;

            if (decodedBytes == -1) {
                endOfStream = true;
            }
            if (decodedBytes != -1) {
                // One call can queue several frames but only one is polled. For example, 3000
                // decoded bytes become two 1408-byte frames plus 184 pending bytes, and the second
                // frame waits for a later call.
                byte[] inByte = new byte[decodedBytes];
                System.arraycopy(buffer, 0, inByte, 0, decodedBytes);
                try {
                    frameSplitter.addData(inByte);
                } catch (IOException e) {
                    Logger.error("Error: " + e.getMessage());
                }
                byte[] frame = frameSplitter.pollFrame();
                if (frame != null) {
                    size = LibalacNativeWrapper.encode(frame, outBuffer, outputFlag, frame.length);
                    byte[] outByte = new byte[size];
                    System.arraycopy(outBuffer, 0, outByte, 0, size);
                    deliver(outByte);
                }
            } else if (frameSplitter.getLength() != 0) {
                byte[] frame = frameSplitter.pollFrame();
                if (frame != null) {
                    size = LibalacNativeWrapper.encode(frame, outBuffer, outputFlag, frame.length);
                    byte[] outByte = new byte[size];
                    System.arraycopy(outBuffer, 0, outByte, 0, size);
                    deliver(outByte);
                }
            } else {
                Logger.debug("FLAC plyback error");
                // 0 is returned only here, once nothing is queued after end of stream; the stopped
                // path and every other path return 1.
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void release() {
        stopped = true;
        LibalacNativeWrapper.release();
    }

    @Override
    public int seek(int timeInMillis){
        return -1;
    }

    @Override
    protected void init() {
        RtpSender.getInstance().clearQueue();
        frameSplitter = new FrameSplitter();
        Logger.debug("FLAC Music Handler init " + frameSplitter.getLength());
        initAlac();
    }

    private int initAlac() {
        LibalacNativeWrapper.initialize();
        return 0;
    }

    private void deliver(byte[] out) {
        session.feedAudio( out);
    }
}
