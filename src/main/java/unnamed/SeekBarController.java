package unnamed;

import android.widget.SeekBar;

/**
 * Class that manages a seek bar.
 */
public class SeekBarController extends CastControllerAdapter implements CastMediaController.ProgressCallback {

    private final SeekBar seekBar;
    private final long updateIntervalMs;
    private final SeekBar.OnSeekBarChangeListener seekListener;
    private boolean updatesEnabled = true;

    /**
     * The constructor for {@link SeekBarController}.
     * @param seekBar An instance of {@link SeekBar}.
     * @param updateIntervalMs The progress update interval in milliseconds.
     * @param clientListener An optional {@link SeekBar.OnSeekBarChangeListener}
     * that will be used to pass through seek bar callbacks.
     */
    public SeekBarController(SeekBar seekBar,
                             long updateIntervalMs,
                             final SeekBar.OnSeekBarChangeListener clientListener) {
        this.seekBar = seekBar;
        this.updateIntervalMs = updateIntervalMs;
        this.seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (clientListener != null) {
                    clientListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress callbacks are ignored while the user drags, so the thumb does not jump
                // under the finger.
                setUpdatesEnabled(false);
                if (clientListener != null) {
                    clientListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Updates resume when the drag ends, before the seek is issued.
                setUpdatesEnabled(true);
                if (clientListener != null) {
                    clientListener.onStopTrackingTouch(seekBar);
                }
                CastMediaController mediaController = getController();
                if (mediaController != null && mediaController.isActive()) {
                    // The seek is sent once, when the drag ends, using the bar's progress as
                    // milliseconds. This works because onProgress fills the bar in milliseconds.
                    mediaController.seekTo(seekBar.getProgress());
                }
            }
        };
    }

    /**
     * Toggles whether the seek bar should update with progress. Progress should not
     * be updated while the user is dragging the seek thumb.
     */
    public void setUpdatesEnabled(boolean enabled) {
        this.updatesEnabled = enabled;
    }

    @Override
    public void onProgress(long progressMs, long durationMs) {
        if (isUpdatesEnabled()) {
            // The cast to int wraps for values above Integer.MAX_VALUE ms, which is about 596
            // hours.
            seekBar.setMax((int) durationMs);
            seekBar.setProgress((int) progressMs);
        }
    }

    @Override
    public void onRequestSending() {
    }

    @Override
    public void detach() {
        // The controller is null if it was never attached to a session with media, so this is only
        // removed when present.
        if (getController() != null) {
            getController().removeProgressCallback(this);
        }
        seekBar.setOnSeekBarChangeListener(null);
        // Max 1 with progress 0 resets the bar to empty. The same reset is used in attach() when
        // the controller is inactive.
        seekBar.setMax(1);
        seekBar.setProgress(0);
        super.detach();
    }

    @Override
    public void attach(CastSession castSession) {
        super.attach(castSession);
        seekBar.setOnSeekBarChangeListener(seekListener);
        CastMediaController mediaController = getController();
        if (mediaController != null) {
            // The callback is registered even when the controller is inactive, so progress arrives
            // once media becomes active.
            mediaController.addProgressCallback(this, updateIntervalMs);
            if (!mediaController.isActive()) {
                seekBar.setMax(1);
                seekBar.setProgress(0);
            } else {
                seekBar.setMax((int) mediaController.getStreamPosition());
                seekBar.setProgress((int) mediaController.getApproximateStreamPosition());
            }
        }
    }

    /**
     * Returns the updatesEnabled flag.
     */
    public boolean isUpdatesEnabled() {
        return updatesEnabled;
    }
}
