/*
 * Immutable holder for one long duration value, read through getDuration.
 */
package unnamed;

public class PlaybackTime {
    private final long duration;
    public PlaybackTime(long duration) {
        this.duration = duration;
    }
    public long getDuration() {
        return duration;
    }
}
