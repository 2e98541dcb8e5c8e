package unnamed;

/**
 * Seek within the current item, in milliseconds.
 */
public class SeekEvent extends PlaybackEvent {
    private final long position;

    public SeekEvent(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
