package unnamed;

/**
 * Listen for audio events from the media source.
 *
 */
public interface AudioEventListener {

    /**
     * Called when the source is prepared.
     * @param source Media source that has been prepared.
     */
    void onPlaybackUpdate(MediaSource2 source);

    /**
     * Notify about a stream state change.
     * @param source Source with changed stream state.
     * @param state New stream state.
     */
    void onStatusUpdate(MediaSource2 source, PlaybackStatus state);

    /**
     * Notify about an error during stream.
     * @param source Source that has encountered an error.
     * @param error Error.
     */
    void onPlaybackError(MediaSource2 source, ReceiverError error);

    /**
     * Called when an audio stream starts to render.
     * @param source Player that has received the event.
     * @param position Playback status.
     */
    void onPlaybackStarted(MediaSource2 source, PlaybackStatus position);

    /**
     * Called when an audio stream pauses.
     * @param source Source that has received the event.
     * @param position Playback status.
     */
    void onPlaybackPaused(MediaSource2 source, PlaybackStatus position);

    /**
     * Called when an audio stream stops.
     * @param source Source that has received the event.
     * @param position Playback status.
     */
    void onPlaybackStopped(MediaSource2 source, PlaybackStatus position);

    /**
     * Called when an audio stream is completed.
     * @param source Source that has completed an audio stream.
     * @param position Playback status.
     */
    void onPlaybackFinished(MediaSource2 source, PlaybackStatus position);

}
