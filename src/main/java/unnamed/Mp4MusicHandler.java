/*
 * Decodes a local MP4 audio file through a native decoder, slices the output into 1408-byte frames
 * with FrameSplitter, re-encodes each frame with the native ALAC encoder and queues it on a
 * UdpStreamSession. The constructor opens the file before init creates the splitter and
 * initializes the encoder. Each decode call adds new decoder output and sends at most one frame.
 * After end of stream it drains the remaining frames, then closes the native file and returns 0.
 * fileClosed stops release from closing the file a second time.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.Libmp4NativeWrapper;

import java.io.IOException;

public class Mp4MusicHandler extends MusicHandler {
    UdpStreamSession session;
    int size;
    FrameSplitter frameSplitter;

    byte[] buffer = new byte[192000];
    byte[] outBuffer = new byte[frameSize + 15];
    boolean endOfStream = false;
    private boolean stopped = false;
    private boolean fileClosed = false;

    public Mp4MusicHandler(String sourcePath, boolean isVideo, UdpStreamSession session) {
        if (sourcePath == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.sourcePath = sourcePath;
        this.outputFlag = isVideo;
        this.session = session;
        Libmp4NativeWrapper.openFile(this.sourcePath);
        endOfStream = false;
        stopped = false;

        init();
    }

    @Override
    protected void init() {

        RtpSender.getInstance().clearQueue();
        frameSplitter = new FrameSplitter();
        initAlac();
    }

    private int initAlac() {
        LibalacNativeWrapper.initialize();

        return 0;
    }

    private void deliver(byte[] out) {
        session.feedAudio(out);
    }

    @Override
    public int decode() {
        if (!stopped) {
            // After end of stream the decoder is skipped and 0 is used, so control falls through
            // to the drain branches.
            int decodedBytes = !endOfStream ? Libmp4NativeWrapper.decodeBuffer(buffer) : 0;
            if (decodedBytes == -1 ) {
                endOfStream = true;
            }
            // Before end of stream, a call that yields no bytes (0, or a negative value other than
            // -1) returns 1 without draining, so the next call retries the decoder.
            if (!endOfStream && decodedBytes <= 0) {
                return 1;
            }
            if (decodedBytes > 0) {
                byte[] inByte = new byte[decodedBytes];
                System.arraycopy(buffer, 0, inByte, 0, decodedBytes);
                try {
                    frameSplitter.addData(inByte);
                } catch (IOException e) {
                    Logger.error("Error: " + e.getMessage());
                }
                // Only one frame goes out per call even if addData queued several; the rest wait
                // for later calls or for the drain.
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
                // Every whole frame has been sent. The native file is closed here once, and
                // release then skips the close.
                Libmp4NativeWrapper.close();
                fileClosed = true;
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void release() {
        stopped = true;
        // The native file is closed in decode() once all frames are drained, otherwise here.
        if (!fileClosed) {
            Libmp4NativeWrapper.close();
            fileClosed = true;
        }
        LibalacNativeWrapper.release();
    }

    @Override
    public int seek(int time) {
        return -1;
    }
}
