package unnamed;

/**
 * Stop the stream and empty its queue.
 */
public class ClearQueueEvent extends PlaybackEvent {
}
