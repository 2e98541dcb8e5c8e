package unnamed;

import android.text.format.DateUtils;
import android.widget.TextView;

/**
 * Class that manages a text view that updates with position changes.
 */
public class PositionTextController extends CastControllerAdapter
        implements CastMediaController.ProgressCallback {

    private final TextView textView;
    private final long updateIntervalMs;
    private final String fallbackText;
    private boolean updatesEnabled = true;
    
    /**
     * The constructor for {@link PositionTextController}.
     *
     * @param textView The {@link TextView} in which to display the stream position
     * @param updateIntervalMs The minimum interval between MediaController
     * callbacks in milliseconds
     * @param fallbackText The text to display when no stream info is available
     */
    public PositionTextController(TextView textView,
                                  long updateIntervalMs,
                                  String fallbackText) {
        this.textView = textView;
        this.updateIntervalMs = updateIntervalMs;
        this.fallbackText = fallbackText;
    }

    /**
     * Updates the text view with a new position.
     */
    public void showPosition(long position) {
        // This ignores updatesEnabled, so a position can be shown while progress updates are off.
        textView.setText(DateUtils.formatElapsedTime(position / 1000));
    }

    /**
     * Toggles whether the text view should update with progress.
     */
    public void setUpdatesEnabled(boolean enabled) {
        this.updatesEnabled = enabled;
    }

    @Override
    public void onProgress(long progressMs, long durationMs) {
        // While updates are disabled, callbacks are dropped, not queued.
        if (isUpdatesEnabled()) {
            // For example, 3725000 ms becomes 3725 s, shown as 1:02:05.
            textView.setText(DateUtils.formatElapsedTime(progressMs / 1000));
        }
    }

    @Override
    public void detach() {
        // The text reverts to the fallback before the callback is removed.
        textView.setText(fallbackText);
        if (getController() != null) {
            getController().removeProgressCallback(this);
        }
        super.detach();
    }

    @Override
    public void attach(CastSession castSession) {
        super.attach(castSession);
        CastMediaController controller = getController();
        if (controller != null) {
            // The callback is registered even when the controller is inactive. With no controller,
            // the text is left unchanged.
            controller.addProgressCallback(this, updateIntervalMs);
            if (controller.isActive()) {
                // This shows the approximate position at once instead of waiting for the first
                // callback.
                textView.setText(DateUtils.formatElapsedTime(
                        controller.getApproximateStreamPosition() / 1000));
            } else {
                textView.setText(fallbackText);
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
