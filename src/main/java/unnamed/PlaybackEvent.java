package unnamed;

/**
 * A command posted on a stream's bus by the player screens, the mini player and the media
 * session. The stream's {@link StreamHandler} acts on each one.
 */
public class PlaybackEvent {
}
