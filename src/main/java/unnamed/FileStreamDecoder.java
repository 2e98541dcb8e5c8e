/*
 * Reads a WAV file in fixed blocks of stereo PCM, encodes each block with the native encoder and
 * hands the encoded bytes to the UDP stream session. The constructor clears the sender queue,
 * initializes the encoder, opens the file and sizes the buffers. After that, decode is called
 * repeatedly: it returns 1 after each delivered block and 0 at the end, on an error or on
 * non-stereo input. Release stops decoding and frees the encoder and the reader.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;

import java.io.File;
import java.io.IOException;

/**
 * Encoder for PCM stream to send to RTP sender
 * 
 * 
 */
public class FileStreamDecoder extends MusicHandler {

	int size;
	byte[] pcmChunk;
	byte[] outBuffer;
	final private String TAG = this.getClass().getSimpleName();
	private boolean stopped = false;
	WavFileReader reader;
	int channels;
	int blockSize;

	UdpStreamSession listener;

        public FileStreamDecoder(String streamSrc, boolean clockStream, UdpStreamSession listener)
			throws IOException, StreamException {
		if (streamSrc == null) {
			throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
		}

		this.sourcePath = streamSrc;
		this.outputFlag = clockStream;
		stopped = false;
                this.listener = listener;
		init();
		try {
			reader = WavFileReader.open(new File(this.sourcePath));
			reader.prepare();
			channels = reader.getNumChannels();

                        int bitResolutionFactor = reader.getBytesPerSample();
			// Block size is eight frames per whole millisecond: 44100 Hz gives 44 × 8 = 352
			// frames, so 16-bit stereo reads 352 × 2 × 2 = 1408 bytes per block.
			blockSize = ((int) reader.getSampleRate() / 1000) * 8;

			pcmChunk = new byte[(blockSize * channels) * bitResolutionFactor];
			outBuffer = new byte[(pcmChunk.length + 15)];

		} catch (IOException ie) {
			Logger.error("Error: " + ie.getMessage());
			// Closes the partly opened reader before rethrowing, because the object is never
			// returned to the caller.
			closeReader();
			throw ie;
		} catch (StreamException se) {
			Logger.error("Error: " + se.getMessage());
			closeReader();
			throw se;
		}
	}

	@Override
	protected void init() {
		RtpSender.getInstance().clearQueue();
		initNative();
	}

	private void closeReader() {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (Exception e) {
			Logger.error("Error: " + e.getMessage());
		}
	}

	private int initNative() {
		// Initialize encoder
		LibalacNativeWrapper.initialize();
		return 0;
	}

	private void deliver(final byte[] buffer) {
                        listener.feedAudio(buffer);                
	}

	@Override
	public int decode() {

		if (stopped)
			return 1;
		try {
			if (channels != 2)
				return 0;
			// The final short remainder is read but not encoded or delivered, and decoding ends
			// with 0.
			if (reader.getFramesRemaining() <= blockSize) {
				pcmChunk = reader.readFrames((int) reader.getFramesRemaining());
				return 0;
			} else
				pcmChunk = reader.readFrames(blockSize);
			size = LibalacNativeWrapper.encode(pcmChunk, outBuffer,
					outputFlag, pcmChunk.length);

			final byte encodedBuffer[] = new byte[size];
			System.arraycopy(outBuffer, 0, encodedBuffer, 0, size);

			deliver(encodedBuffer);
			return 1;
		} catch (IOException ie) {
			Logger.error("Error: " + ie.getMessage());
		} catch (StreamException se) {
			Logger.error("Error: " + se.getMessage());
		}
		return 0;
	}

	@Override
	public void release() {
		stopped = true;
		LibalacNativeWrapper.release();
		closeReader();
	}

	@Override
	public int seek(int location) {

		return -1;
	}

}
