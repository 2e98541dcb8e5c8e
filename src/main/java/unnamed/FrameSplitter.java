/*
 * Regroups byte chunks of any size into fixed 1408-byte frames kept in FIFO order, and carries a
 * shorter tail over to the next addData call. The handlers add decoded PCM and then poll at most
 * one frame per decode call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrameSplitter {

    /**
     * Tail shorter than frameSize left from the previous call; it is put in front of the next
     * input.
     */
    private byte[] pending;
    private int frameSize = 1408;
    private List<byte[]> frames;

    public FrameSplitter() {
        frames = new ArrayList<>();
    }

    public int getLength() {
        return this.frames.size();
    }

    public byte[] pollFrame() {
        byte[] frame = null;
        if (frames.size() > 0) {
            frame = frames.get(0);
            frames.remove(0);
        }

        return frame;
    }

    public void addData(byte[] data) throws IOException {
        if (data == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (pending != null) {
            baos.write(pending);
            pending = null;
        }
        baos.write(data);


        byte[] bufferComplete = baos.toByteArray();
        int pos = 0;
        // For example, 184 pending bytes plus 1300 new bytes give 1484: one 1408-byte frame is
        // queued and 76 bytes stay pending.
        while (pos < bufferComplete.length) {
            if (bufferComplete.length - pos < frameSize) {
                pending = new byte[bufferComplete.length - pos];
                System.arraycopy(bufferComplete, pos, pending, 0, bufferComplete.length - pos);
                break;
            } else {
                byte[] frame = new byte[frameSize];
                System.arraycopy(bufferComplete, pos, frame, 0, frameSize);
                pos += frameSize;
                frames.add(frame);
            }
        }
    }
}
