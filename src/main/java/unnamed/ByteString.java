package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A immutable sequence of bytes.
 */
final class ByteString {
    /**
     * One instance can be shared because no method changes the bytes.
     */
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    /**
     * Returns a new byte string containing a copy of {@code length} bytes of {@code data}
     * starting at {@code offset}.
     */
    public static ByteString of(byte[] data, int offset, int length) {
        // The copy keeps later writes to the caller's array from changing this string.
        // Out-of-range offset or length throws.
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return new ByteString(copy);
    }

    /**
     * Returns a new byte string containing the {@code UTF-8} bytes of {@code s}.
     */
    public static ByteString encodeUtf8(String s) {
        try {
            ByteString byteString = new ByteString(s.getBytes("UTF-8"));
            return byteString;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new RuntimeException("UTF-8 not supported.", e);
        }
    }

    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        // Stores the array without copying, so callers must pass an array nobody else writes.
        this.bytes = bytes;
    }

    /**
     * Returns the size in bytes of this ByteString
     */
    public int size() {
        return bytes.length;
    }

    /**
     * Copies {@code count} bytes starting at {@code offset} into {@code target} at
     * {@code targetOffset}.
     */
    public void copyTo(byte[] target, int offset, int targetOffset, int count) {
        // System.arraycopy checks bounds and throws IndexOutOfBoundsException on overrun.
        System.arraycopy(bytes, offset, target, targetOffset, count);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            if (this.bytes.length == that.bytes.length) {
                for (int i = 0, count = this.bytes.length; i < count; i++) {
                    if (this.bytes[i] != that.bytes[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Volatile so other threads see the cached value. A race only recomputes the same result.
     */
    private volatile int hash = 0;

    @Override
    public int hashCode() {
        int h = hash;
        if (h != 0) {
            return h;
        }

        byte[] b = bytes;
        // Seeding with the length separates, for example, one zero byte (1*31+0 = 31) from the
        // empty string (0, stored as 1).
        h = bytes.length;
        for (byte aB : b) {
            // Bytes are signed, so values of 0x80 and above add negative amounts.
            h = (h * 31) + aB;
        }
        // 0 marks "not computed yet", so a computed 0 is stored as 1
        if (h == 0) {
            h = 1;
        }
        hash = h;
        return h;
    }

    public InputStream inputStream() {
        // Each call returns a new stream that starts at the first byte.
        return new ByteArrayInputStream(bytes);
    }

}
