/*
 * Playback states a device can report, as carried by PlaybackStatus and PlaybackStateListener.
 */
package unnamed;

public enum PlaybackState {
    PLAYING,
    STOPPED,
    PAUSED,
    ERROR,
    BUFFERING
}
