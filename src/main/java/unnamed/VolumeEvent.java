package unnamed;

/**
 * Set the volume, in percent.
 */
public class VolumeEvent extends PlaybackEvent {
    private final int volume;

    public VolumeEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
