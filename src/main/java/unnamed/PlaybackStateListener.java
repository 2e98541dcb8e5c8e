package unnamed;

//Call back for state listeners
public interface PlaybackStateListener {
    /**
     * Receives each new state from the PlaybackState values.
     */
    void onPlaybackStateChanged(PlaybackState state);
}
