/*
 * Decodes a Vorbis file through a native decoder, regroups the PCM into whole frames with a frame
 * splitter, encodes each frame with the native encoder and hands it to the UDP stream session. The
 * constructor opens the file and initializes the encoder. Each decode call reads one chunk and
 * emits at most one frame. After the end of the stream, each call drains one leftover frame until
 * none remain, then the file is closed and 0 is returned.
 */
package unnamed;

import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibalacNativeWrapper;
import com.selrirex.allconnect.streammanager.internal.nativewrappers.LibvorbisNativeWrapper;

import java.io.IOException;

/**
 * Vorbis Stream decoder
 * 
 */
public class VorbisStreamDecoder extends MusicHandler {

	/**
	 * Receives each decoded chunk; only its first len bytes are valid after a call.
	 */
	byte[] buffer = new byte[192000];

	FrameSplitter pendingBuffer;

	byte[] outBuffer = new byte[frameSize + 15];
	int size;
	boolean endOfStream = false;

	private boolean stopped = false;

	private boolean fileClosed = false;
        
        UdpStreamSession listener;

	public VorbisStreamDecoder(String streamSrc, boolean clockStream, UdpStreamSession listener) {
		if (streamSrc == null) {

			throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
		}
				
		this.sourcePath = streamSrc;
		this.outputFlag = clockStream;
		LibvorbisNativeWrapper.openFile(streamSrc);
		this.endOfStream = false;
                this.listener = listener;
		stopped = false;
		init();
	}

	@Override
	protected void init() {
		RtpSender.getInstance().clearQueue();
		pendingBuffer = new FrameSplitter();
		initNative();
	}

	private int initNative() {
		// Initialize the native encoder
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

		int len = 0;

		if (endOfStream == false) {
			len = LibvorbisNativeWrapper.decodeBuffer(buffer);
		}
		// A length of -1 marks the end of the decoded stream, and later calls skip the native
		// decoder.
		if (len == -1) {
			this.endOfStream = true;
			Logger.info("Decoding vorbis completed");
		}
		if (!endOfStream) {

			final byte[] pcmSlice = new byte[len];

			System.arraycopy(buffer, 0, pcmSlice, 0, len);

			try {
				pendingBuffer.addData(pcmSlice);
			} catch (IOException e) {
				Logger.error("Error: " + e.getMessage());
			}

			// When this yields null, nothing is encoded or delivered on this call.
			final byte[] pcm = pendingBuffer.pollFrame();

			if (pcm != null) {
				size = LibalacNativeWrapper.encode(pcm, outBuffer, outputFlag,
						pcm.length);

				final byte encodedBuffer[] = new byte[size];
				System.arraycopy(outBuffer, 0, encodedBuffer, 0, size);

				deliver(encodedBuffer);
			}

		} else {
			// Buffered PCM left over after the end of the stream is drained before the file is
			// closed.
			final int delta = this.pendingBuffer.getLength();
			if (delta != 0) {

				final byte[] pcm = pendingBuffer.pollFrame();

				if (pcm != null) {
					size = LibalacNativeWrapper.encode(pcm, outBuffer,
							outputFlag, pcm.length);

					final byte encodedBuffer[] = new byte[size];
					System.arraycopy(outBuffer, 0, encodedBuffer, 0, size);

					deliver(encodedBuffer);
				}

			} else {
				LibvorbisNativeWrapper.close();
				// Marking the file closed keeps release from closing the native file a second
				// time.
				fileClosed = true;
				return 0;
			}
		}
		return 1;
	}

	@Override
	public void release() {
		stopped = true;
		if (!fileClosed) {
			LibvorbisNativeWrapper.close();
			fileClosed = true;
		}
		LibalacNativeWrapper.release();
	}

	@Override
	public int seek(int milliseconds) {

		return -1;
	}

}
