/*
 * Holds one device's playback snapshot: position, duration, volume, mute flag and PlaybackState.
 * The constructor sets all of them and there are no setters.
 */
package unnamed;

//Class that provides playback information of a device
public class PlaybackStatus {

    private PlaybackState playState;
    private long progress;
    /**
     * The constructor stores this value, but no getter exposes it.
     */
    private int transportId;
    private int mVolume;
    /**
     * The zero default is always overwritten, because the only constructor assigns the duration.
     */
    private long mDuration = 0;
    private boolean muted;

    public PlaybackStatus(int transportId, long progress, long duration, int volume,
                          PlaybackState playState, boolean muted) {

        this.transportId = transportId;
        this.progress = progress;
        this.mDuration =  duration;
        this.mVolume = volume;
        this.playState = playState;
        this.muted = muted;
    }

    public long getProgress() {
        return progress;
    }

    public int getVolume() {
        return this.mVolume;
    }

    public PlaybackState getPlayState() {
        return playState;
    }

    public boolean isMuted() {
        return muted;
    }



    public long getDuration() {
        return mDuration;
    }
}
