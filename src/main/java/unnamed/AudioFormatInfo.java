/*
 * Derives a frame size and format and channel codes from a PCM sample rate, channel count and bit
 * depth; only the sample rate can be read back.
 */
package unnamed;

/**
 * Describes a PCM audio format.
 */
public class AudioFormatInfo {

	private int sampleRate;
	private int channelCount;
	private int sampleFormat;
	private int bitsPerSample;
	private int bytesPerFrame;
	private int channelMask;

	public AudioFormatInfo(int sampleRate, int channelCount, int bitsPerSample) {
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.bitsPerSample = bitsPerSample;
		// Bits round up to whole bytes per channel: 16 bits stereo gives 2 × 2 = 4 bytes, and 12
		// bits mono gives 2.
		this.bytesPerFrame = ((bitsPerSample + 7) / 8) * channelCount;

		if (bitsPerSample == 8) {
			sampleFormat = 0x3; // 8-bit PCM
		} else if (bitsPerSample == 16) {
			sampleFormat = 0x2; // 16-bit PCM
		} else {
			sampleFormat = 0x0; // invalid sample format
		}

		if (channelCount == 1) {
			channelMask = 4; // mono
		} else if (channelCount == 2) {
			channelMask = 12; // stereo
		} else {
			channelMask = 0x0; // invalid channel mask
		}
	}

	public int getSampleRate() {
		return sampleRate;
	}

}
