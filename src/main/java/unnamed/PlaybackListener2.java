package unnamed;

/**
 * Listener which is informed about updates of the media playback on a device.
 */
public interface PlaybackListener2 {

	/**
	 * Method on which the status of playback is returned.
	 * 
	 * @param playbackState
	 *            : current playback state
	 */
	void onStatusChanged(PlaybackState playbackState);

	/**
	 * Method on which the duration of playback is returned.
	 * 
	 * @param duration
	 *            : duration of the media
	 */
	void onDurationChanged(long duration);

	/**
	 * Method on which the position of playback is returned.
	 * 
	 * @param position
	 *            : position in the media
	 */
	void onPositionChanged(long position);

	/**
	 * Method on which the mute state is returned.
	 * 
	 * @param isMuted
	 *            : true if the stream is muted, false if not
	 */
	void onMuteChanged(boolean isMuted);

	/**
	 * Method on which the streaming volume is returned.
	 * 
	 * @param volume
	 *            : value from range [0, 100].
	 */
	void onVolumeChanged(int volume);

}
