package unnamed;

/**
 * Play or resume the stream. With an interval (ms) a slideshow shows each photo that long.
 */
public class PlayEvent extends PlaybackEvent {
    private final int interval;

    public PlayEvent() {
        this(-1);
    }

    public PlayEvent(int interval) {
        this.interval = interval;
    }

    /**
     * -1 when no interval was given.
     */
    public int getInterval() {
        return interval;
    }
}
