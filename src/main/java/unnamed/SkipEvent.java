package unnamed;

/**
 * Skip to the next photo of a slideshow at once.
 */
public class SkipEvent extends PlaybackEvent {
}
