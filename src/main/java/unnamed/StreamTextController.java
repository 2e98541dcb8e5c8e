package unnamed;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Displays a time in a {@link TextView}, or shows the fallback text and
 * an alternate view if the stream is determined to be live.
 */
public class StreamTextController extends CastControllerAdapter
        implements CastMediaController.ProgressCallback {

    private final TextView textView;
    private final View alternateView;
    private final String fallbackText;

    /**
     * The constructor for {@link StreamTextController}.
     *
     * @param textView The {@link TextView} in which to display the time
     * @param fallbackText The text to display when no stream info is available
     * @param alternateView The view to display content for live streams. This
     * is optional.
     */
    public StreamTextController(TextView textView,
                                String fallbackText,
                                View alternateView) {
        this.textView = textView;
        this.fallbackText = fallbackText;
        this.alternateView = alternateView;
    }

    private void updateText(long progressMs, boolean useController) {
        CastMediaController mediaController = getController();
        if (mediaController != null && mediaController.isActive()) {
            if (!mediaController.isLiveStream()) {
                if (useController) {
                    // With useController, the -1 passed in is replaced and never shown.
                    progressMs = mediaController.getStreamPosition();
                }
                textView.setVisibility(View.VISIBLE);
                // Milliseconds are truncated to whole seconds. For example, 125400 ms becomes 125
                // s, shown as 2:05.
                textView.setText(DateUtils.formatElapsedTime(progressMs / 1000));
                if (alternateView != null) {
                    alternateView.setVisibility(View.INVISIBLE);
                }
            } else {
                // For live streams the text view is hidden only when alternateView exists.
                // Otherwise the fallback text stays visible.
                textView.setText(fallbackText);
                if (alternateView != null) {
                    textView.setVisibility(View.INVISIBLE);
                    alternateView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without an active controller, the fallback text is always shown and alternateView is
            // hidden.
            textView.setVisibility(View.VISIBLE);
            textView.setText(fallbackText);
            if (alternateView != null) {
                alternateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onProgress(long progressMs, long durationMs) {
        updateText(progressMs, false);
    }

    @Override
    public void detach() {
        // The fallback text is set before the callback is removed and super.detach() runs.
        textView.setText(fallbackText);
        if (getController() != null) {
            getController().removeProgressCallback(this);
        }
        super.detach();
    }

    @Override
    public void onDetached() {
        updateText(-1, true);
    }

    @Override
    public void attach(CastSession castSession) {
        super.attach(castSession);
        if (getController() != null) {
            // Callbacks arrive every 1000 ms, matching the one-second resolution of the text.
            getController().addProgressCallback(this, 1000);
        }
        updateText(-1, true);
    }
}
