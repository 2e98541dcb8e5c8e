/*
 * Reads a RIFF/WAVE file in three steps that must come in order. open() creates the buffered
 * stream, and prepare() walks the chunks, filling the format fields and leaving the stream at the
 * first sample byte. readFrames() then hands out whole frames until the count taken from the data
 * chunk runs out. The stream closes by itself after the last frame; after any earlier stop,
 * including a StreamException from prepare(), the caller must call close().
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the PCM frames of a RIFF/WAVE file (integer PCM, format 1 or WAVE_FORMAT_EXTENSIBLE) in
 * file order, as raw little-endian bytes. open() opens the file, prepare() reads the header up to
 * the start of the "data" chunk.
 */
public class WavFileReader {
    /**
     * Format tags compared with the first field of the "fmt " chunk; readShortLE yields 0 to
     * 65535, so 0xFFFE compares directly.
     */
    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_EXTENSIBLE = 0xFFFE;

    private final File file;
    private DataInputStream in;
    private int numChannels;
    private int bytesPerSample;
    private long sampleRate;
    /**
     * Counts down in readFrames; reaching zero closes the stream.
     */
    private long framesRemaining;

    private WavFileReader(File file) throws IOException {
        this.file = file;
        // The file is opened here, so open() throws IOException at once for a missing or
        // unreadable file.
        this.in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    public static WavFileReader open(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("file is null");
        }
        return new WavFileReader(file);
    }

    /**
     * Reads the header: the "fmt " chunk, then skips to the "data" chunk.
     */
    public void prepare() throws IOException, StreamException {
        if (!"RIFF".equals(readTag())) {
            throw new StreamException("Not a RIFF file: " + file);
        }
        // The RIFF size is read and dropped; the chunk walk below stops at the data chunk instead.
        readIntLE();
        if (!"WAVE".equals(readTag())) {
            throw new StreamException("Not a WAVE file: " + file);
        }
        boolean haveFormat = false;
        while (true) {
            String tag;
            long size;
            try {
                tag = readTag();
                // Each chunk is a four-letter tag plus an unsigned 32-bit little-endian size; the
                // mask keeps large sizes positive, e.g. bytes FF FF FF FF give 4294967295 instead
                // of -1.
                size = readIntLE() & 0xFFFFFFFFL;
            } catch (EOFException e) {
                throw new StreamException("No data chunk in " + file);
            }
            if ("fmt ".equals(tag)) {
                int format = readShortLE();
                numChannels = readShortLE();
                sampleRate = readIntLE() & 0xFFFFFFFFL;
                readIntLE(); // byte rate
                int blockAlign = readShortLE();
                int bitsPerSample = readShortLE();
                // Skips the rest of the chunk plus the pad byte an odd-sized chunk carries: a
                // 40-byte extensible fmt skips 24, a 16-byte one 0, a 17-byte one 2.
                skipFully(size - 16 + (size & 1));
                if (format != FORMAT_PCM && format != FORMAT_EXTENSIBLE) {
                    throw new StreamException("Unsupported WAVE format " + format);
                }
                if (numChannels <= 0 || bitsPerSample <= 0 || sampleRate <= 0) {
                    throw new StreamException("Invalid WAVE format");
                }
                // Bits round up to whole bytes: 16 gives 2, 24 gives 3, 12 gives 2.
                bytesPerSample = (bitsPerSample + 7) / 8;
                // A frame holds one sample per channel, so 16-bit stereo needs block align 4.
                if (blockAlign != bytesPerSample * numChannels) {
                    throw new StreamException("Invalid WAVE block align " + blockAlign);
                }
                haveFormat = true;
            } else if ("data".equals(tag)) {
                if (!haveFormat) {
                    throw new StreamException("WAVE data before format");
                }
                // Only whole frames count: 1001 bytes of 16-bit stereo give 250 frames.
                framesRemaining = size / (bytesPerSample * numChannels);
                return;
            } else {
                // Any other chunk, such as "LIST", is skipped together with its pad byte.
                skipFully(size + (size & 1));
            }
        }
    }

    public int getNumChannels() {
        return numChannels;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public long getFramesRemaining() {
        return framesRemaining;
    }

    /**
     * @return the next frames (at most those remaining) as raw sample bytes.
     */
    public byte[] readFrames(int frames) throws IOException, StreamException {
        if (in == null) {
            throw new StreamException("Reader is closed");
        }
        // Clamps the request to 0 through framesRemaining: asking 1024 with 300 left gives 300, a
        // negative count gives 0.
        int count = (int) Math.max(0, Math.min(frames, framesRemaining));
        byte[] data = new byte[count * bytesPerSample * numChannels];
        // If the file ends before the data chunk's stated size, readFully throws EOFException and
        // framesRemaining stays unchanged.
        in.readFully(data);
        framesRemaining -= count;
        if (framesRemaining == 0) {
            close();
        }
        return data;
    }

    /**
     * A second call does nothing, since in is null after the first.
     */
    public void close() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
    }

    private String readTag() throws IOException {
        byte[] tag = new byte[4];
        in.readFully(tag);
        return new String(tag, "US-ASCII");
    }

    /**
     * Assembles four bytes low byte first: 10 00 00 00 gives 16. The result is signed, so callers
     * mask sizes that may exceed 2^31-1.
     */
    private int readIntLE() throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private int readShortLE() throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        return b0 | (b1 << 8);
    }

    /**
     * skip() may move fewer bytes than asked, or none; reading one byte then forces progress and
     * throws EOFException at the end of the file.
     */
    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                in.readUnsignedByte();
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
