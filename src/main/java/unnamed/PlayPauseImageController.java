package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * Class that manages an image that switches between Pause/Play/Stop states
 * depending on the casting media player status. The given {@link ImageView}
 * can be hidden while buffering.
 */
public class PlayPauseImageController extends CastControllerAdapter {

    private final ImageView imageView;
    private final Drawable playDrawable;
    private final Drawable pauseDrawable;
    private final Drawable stopDrawable;
    private final String playDescription;
    private final String pauseDescription;
    private final String stopDescription;
    private final View progressView;
    private final boolean invisibleWhenIdle;
    private final View.OnClickListener clickListener;

    /**
     * The constructor for {@link PlayPauseImageController}.
     *
     * @param imageView The {@link ImageView} that will contain the image.
     * @param context A {@link Context} that will be used to extract extra
     * information about the view (e.g. accessibility text).
     * @param playDrawable The image to set on the view in a paused state.
     * @param pauseDrawable The image to set on the view in a playing state.
     * @param stopDrawable The image to set on the view while a live video is
     * playing. If null, pauseDrawable will be used instead.
     * @param progressView The optional {@link View} to display while the video
     * is loading.
     * @param invisibleWhenIdle If true, the {@link ImageView} will be
     * invisible while the progress view is shown.
     */
    public PlayPauseImageController(@NonNull ImageView imageView,
                                    Context context,
                                    @NonNull Drawable playDrawable,
                                    @NonNull Drawable pauseDrawable,
                                    Drawable stopDrawable,
                                    View progressView,
                                    boolean invisibleWhenIdle) {
        this.imageView = imageView;
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
        // A null stopDrawable falls back to pauseDrawable, so the live-stream playing state always
        // has an image.
        this.stopDrawable = stopDrawable != null ? stopDrawable : pauseDrawable;
        // The three descriptions are resolved once here and the context is not kept afterwards.
        playDescription = context.getString(com.chromecast.allconnect.casttv.R.string.cast_play);
        pauseDescription = context.getString(com.chromecast.allconnect.casttv.R.string.cast_pause);
        stopDescription = context.getString(com.chromecast.allconnect.casttv.R.string.cast_stop);
        this.progressView = progressView;
        this.invisibleWhenIdle = invisibleWhenIdle;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastMediaController mediaController = getController();
                // Clicks are ignored while no controller is attached or it is not active.
                if (mediaController != null && mediaController.isActive()) {
                    mediaController.togglePlayback();
                }
            }
        };
    }

    /**
     * Displays the progress view and optionally hides the image.
     *
     * @param forCreate If true, the image is disabled.
     */
    private void applyIdleState(boolean forCreate) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // The image is disabled but not hidden when invisibleWhenIdle is false, and it keeps
        // whatever drawable it showed last.
        imageView.setVisibility(invisibleWhenIdle ? View.INVISIBLE : View.VISIBLE);
        // forCreate is true while a request is in flight and when a queue exists but nothing is
        // paused, playing or buffering. Buffering keeps the image enabled.
        imageView.setEnabled(!forCreate);
    }

    /**
     * Update the {@link ImageView}'s image, content description, enabled
     * state, and visibility.
     */
    private void showImage(Drawable drawable, String contentDescription) {
        imageView.setImageDrawable(drawable);
        imageView.setContentDescription(contentDescription);
        imageView.setVisibility(View.VISIBLE);
        imageView.setEnabled(true);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Update the {@link ImageView}'s image, content description and enabled
     * state.
     */
    private void updateImage() {
        CastMediaController controller = getController();
        // Without an active controller the view keeps the state it already has.
        if (controller == null || !controller.isActive()) {
            return;
        }
        // Paused is checked before playing, so only one branch applies. If no state matches and
        // there is no queue, nothing changes.
        if (controller.isPaused()) {
            showImage(playDrawable, playDescription);
        } else if (controller.isPlaying()) {
            // While playing, live streams show the stop image and other streams show the pause
            // image.
            if (controller.isLiveStream()) {
                showImage(stopDrawable, stopDescription);
            } else {
                showImage(pauseDrawable, pauseDescription);
            }
        } else if (controller.isBuffering()) {
            applyIdleState(false);
        } else if (controller.hasQueue()) {
            applyIdleState(true);
        }
    }

    @Override
    public void onRequestSending() {
        applyIdleState(true);
    }

    @Override
    public void detach() {
        // The listener is unhooked before super.detach(), and attach() hooks it again.
        imageView.setOnClickListener(null);
        super.detach();
    }

    @Override
    public void onDetached() {
        // This only refreshes when a controller is still active; otherwise the current image is
        // kept.
        updateImage();
    }

    @Override
    public void attach(CastSession castSession) {
        // super.attach() runs before updateImage(), which reads getController().
        super.attach(castSession);
        imageView.setOnClickListener(clickListener);
        updateImage();
    }
}
