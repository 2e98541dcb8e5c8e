/*
 * Builds an identifier string once, in the constructor, from ten bytes: seconds and milliseconds
 * of the current time, a process-wide counter and the process id, followed by the first 12
 * characters of the encoded device id. The bytes are turned to hex, split into groups of 12, 4 and
 * 4 characters, joined with the node name by hyphens and upper-cased; toString returns that
 * string.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class UuidGenerator {

    private final String uuid;
    /**
     * Static, so the counter is shared by all instances in the process; only its low 16 bits reach
     * the id.
     */
    private final static AtomicLong counter = new AtomicLong(0);

    public UuidGenerator(DeviceIdentity identity) {
        byte[] bytes = new byte[10];

        writeTimestamp(bytes);
        writeCounter(bytes);
        writeProcessId(bytes);

        // substring throws StringIndexOutOfBoundsException if the encoded id is shorter than 12
        // characters.
        String nodeName =
                ByteCodec.encode(identity.getId())
                        .substring(0, 12);

        String hex = ByteCodec.toHex(bytes);

        uuid = String.format(Locale.US,
                "%s-%s-%s-%s",
                hex.substring(0, 12),
                hex.substring(12, 16),
                hex.subSequence(16, 20),
                nodeName)
                .toUpperCase(Locale.US);
    }

    private void writeTimestamp(byte[] bytes) {
        Date d = new Date();
        long time = d.getTime();

        // Example: a time of 5250 ms gives tenth 5 and ms 250; tenth keeps only its low 32 bits,
        // and ms, at most 999, always fits in 16.
        long tenth = time / 1000;
        long ms = time % 1000;

        byte[] primary = toIntBytes(tenth);
        bytes[0] = primary[0];
        bytes[1] = primary[1];
        bytes[2] = primary[2];
        bytes[3] = primary[3];

        byte[] secondary = toShortBytes(ms);
        bytes[4] = secondary[0];
        bytes[5] = secondary[1];
    }

    private void writeCounter(byte[] bytes) {
        byte[] secondary = toShortBytes(counter.incrementAndGet());
        bytes[6] = secondary[0];
        bytes[7] = secondary[1];
    }

    private void writeProcessId(byte[] bytes) {
        byte[] pid = toShortBytes(Integer.valueOf(android.os.Process.myPid()).shortValue());
        bytes[8] = pid[0];
        bytes[9] = pid[1];
    }

    private static byte[] toIntBytes(long l) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt((int) l);
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    private static byte[] toShortBytes(long l) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short) l);
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    @Override
    public String toString() {
        return uuid;
    }
}
