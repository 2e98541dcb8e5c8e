package unnamed;

/**
 * Cycle the repeat mode of the stream's queue: off, all, one.
 */
public class RepeatEvent extends PlaybackEvent {
}
