/*
 * Playback callbacks for position and duration as longs, track selection, queue changes, title and
 * subtitle text, and completion.
 */
package unnamed;

public interface PlaybackListener {

    void onPositionChanged(long time);

    void onDurationChanged(long duration);

    void onTrackSelected(PlaybackState state);

    void onQueueChanged(ReceiverError state);

    void onTitleChanged(String title);

    void onSubtitleChanged(String subtitle);

    void onCompletion();
}
