package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Seek bar that indicates live playback.
 *
 * Displays a non-interactive seek bar while the media is live and the other seek bar otherwise.
 */
public class LiveSeekBarController extends CastControllerAdapter {
    private final SeekBar seekBar;
    private final SeekBar secondarySeekBar;

    /**
     * Creates a live seek bar controller.
     *
     * Sets the live bar not clickable, hides its thumb and intercepts its touches.
     *
     * @param liveSeekBar The seek bar shown for live streams
     * @param standardSeekBar The seek bar shown otherwise
     */
    public LiveSeekBarController(SeekBar liveSeekBar, SeekBar standardSeekBar) {
        this.seekBar = liveSeekBar;
        this.secondarySeekBar = standardSeekBar;
        // The live bar is display-only: not clickable, no thumb, touches consumed.
        this.seekBar.setClickable(false);

        // Hide the thumb of the live seek bar.
        if (PlatformVersions.isAtLeastKitKat()) {
            this.seekBar.setThumb(null);
        } else {
            // Older platforms get an empty drawable instead of null.
            this.seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        }

        // Pretend to be complete.
        this.seekBar.setMax(1);
        // With max 1 and progress 1 the bar is drawn fully filled.
        this.seekBar.setProgress(1);

        // Intercept touch.
        this.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch, so the live bar can never be dragged.
                return true;
            }
        });
    }

    /**
     * Toggles the visibility of both seek bars. The live seek bar is visible when the stream is live. The other seek bar is visible if it's not a live stream.
     */
    private void updateVisibility() {
        CastMediaController controller = getController();
        // With no active controller, both bars keep their current visibility.
        if (controller != null && controller.isActive()) {
            boolean isLiveStream = controller.isLiveStream();
            seekBar.setVisibility(isLiveStream ? View.VISIBLE : View.INVISIBLE);
            secondarySeekBar.setVisibility(isLiveStream ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onDetached() {
        updateVisibility();
    }

    @Override
    public void attach(CastSession session) {
        super.attach(session);
        updateVisibility();
    }
}
