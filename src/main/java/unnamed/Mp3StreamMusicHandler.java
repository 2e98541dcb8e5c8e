/*
 * Streams MP3 data over HTTP, pushes it into the native mpg decoder in feed mode, re-encodes each
 * decoded 1408-byte piece with the native ALAC encoder and hands it to a UdpStreamSession. The
 * constructor runs init, which clears the RtpSender queue, resets native MP3 state, initializes
 * the encoder and the feed decoder, and opens a GET connection. Each decode call reads up to two
 * 1024-byte chunks from the response, feeds them to the decoder and tries to decode one piece.
 * release marks the handler stopped, frees the native decoder and encoder state and closes the
 * response stream.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibmpgNativeWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Mp3StreamMusicHandler extends MusicHandler {
    InputStream inputStream;
    static int offset = 0;
    int size;
    byte[] readChunk;
    byte[] buffer = new byte[frameSize];
    private boolean stopped = false;
    String url;
    private final String TAG = getClass().getSimpleName();
    UdpStreamSession session;
    byte[] outBuffer = new byte[frameSize + 15];

    public Mp3StreamMusicHandler(String url, boolean outputFlag, UdpStreamSession session) {
        if (url == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        this.outputFlag = outputFlag;
        this.url = url;
        this.session = session;
        stopped = false;

        init();
    }

    @Override
    protected void init() {
        RtpSender.getInstance().clearQueue();
        initDecoderBuffers();
        initAlac();
        initMp3Feed();
        try {
            openStream();
        } catch (IOException e) {
            // A failed connection is only logged. inputStream then stays null, every readNextChunk
            // returns null and decode gets no new data.
            Logger.error("Error: " + e.getMessage());
        }
    }

    public int initMp3Feed() {
        Logger.debug("MP3 feed init");
        LibmpgNativeWrapper.initDecoder();
        int result = LibmpgNativeWrapper.initFeed();

        return result;
    }

    private int initAlac() {
        LibalacNativeWrapper.initialize();
        return 0;
    }

    private void initDecoderBuffers() {
        LibmpgNativeWrapper.cleanupMp3();
    }

    private void deliver(byte[] out) {
        session.feedAudio(out);
    }

    @Override
    public int decode() {
        if (!stopped) {
            // Feeds up to 2048 compressed bytes per call for at most one decoded piece.
            byte[] chunk1 = readNextChunk();
            if (chunk1 != null) {
                LibmpgNativeWrapper.feedMp3(chunk1, chunk1.length);
            }
            byte[] chunk2 = readNextChunk();
            if (chunk2 != null) {
                LibmpgNativeWrapper.feedMp3(chunk2, chunk2.length);
            }
            int result = LibmpgNativeWrapper.decodeMp3(frameSize, buffer);
            // 0: ok, -11: new format, -10: need more data
            if (result == 0 || result == -11 || (result == -10 && (chunk1 != null || chunk2 != null))) {
                // A need-more-data status is still encoded when this call fed any bytes, so a
                // short read does not yield 0. With no new bytes that status returns 0.
                size = LibalacNativeWrapper.encode(buffer, outBuffer, outputFlag, buffer.length);
                byte[] outByte = new byte[size];
                System.arraycopy(outBuffer, 0, outByte, 0, size);
                deliver(outByte);

            } else {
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
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error("Error: " + e.getMessage());
            }
        }
    }

    @Override
    public int seek(int timeInMillis){
        return -1;
    }

    private void openStream() throws IOException {
        // The response body of this plain GET becomes inputStream, which readNextChunk reads from.
        URL url1 = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
        urlConnection.connect();

        inputStream = urlConnection.getInputStream();
        if (inputStream == null) {
            Logger.error("MP3 music handler input stream null, URL is %s", url);
        }
    }

    private byte[] readNextChunk() {
        // A fresh array is made on each call, so chunk1 and chunk2 in decode never share storage.
        readChunk = new byte[1024];
        if (inputStream == null) {
            return null;
        }
        try {
            int bytesReadFromStream = inputStream.read(readChunk);
            // Returns null at end of stream, when no stream is open, or on a read error, and
            // decode treats null as nothing fed.
            if (bytesReadFromStream == -1) {
                return null;
            }
            if (bytesReadFromStream < readChunk.length) {
                // Keep only the bytes actually read
                readChunk = Arrays.copyOf(readChunk, bytesReadFromStream);
            }
        } catch (IOException e) {
            Logger.error("Error: " + e.getMessage());
            return null;
        }
        return readChunk;
    }
}
