package unnamed;

/**
 * Toggle shuffle on the stream's queue.
 */
public class ShuffleEvent extends PlaybackEvent {
}
