package unnamed;

/**
 * Pause the stream.
 */
public class PauseEvent extends PlaybackEvent {
}
