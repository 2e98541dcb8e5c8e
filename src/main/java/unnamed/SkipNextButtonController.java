package unnamed;

import android.view.View;

import com.ralnedex.android.gms.cast.MediaStatus;

/**
 * Class that manages a button with onclick behavior for skipping to the next item in
 * a media queue. The control will be hidden or disabled if there is no next item
 * available or the stream is live.
 */
public class SkipNextButtonController extends CastControllerAdapter {

    private final View mView;
    private final int hiddenVisibility;
    private final View.OnClickListener clickListener;

    /**
     * The constructor for {@link SkipNextButtonController}.
     *
     * @param view The button to skip to the next item
     * @param hiddenVisibility The visibility to set when the button is hidden.
     * {@link View#INVISIBLE} or {@link View#GONE} are appropriate values.
     */
    public SkipNextButtonController(View view, int hiddenVisibility) {
        mView = view;
        this.hiddenVisibility = hiddenVisibility;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastMediaController controller = getController();
                if (controller != null && controller.isActive()) {
                    // This only acts with an active controller.
                    controller.queueNext(null);
                }
            }
        };
    }

    private void updateVisibility() {
        CastMediaController mediaController = getController();
        if (mediaController == null || !mediaController.isActive()) {
            // Without an active controller, visibility and enabled state stay as they were.
            return;
        }
        MediaStatus mediaStatus = mediaController.getMediaStatus();
        boolean hasNext;
        // Only without repeating does the position in the queue matter
        if (mediaStatus.fU() == 0) {
            Integer currentItemIndex = mediaStatus.ao(mediaStatus.fR());
            // A null index hides the button. For example, if fV() returns 5, indices 0 to 3 show
            // the button and index 4 does not.
            hasNext = currentItemIndex != null
                    && currentItemIndex < mediaStatus.fV() - 1;
        } else {
            // In this branch the button is shown unless the stream is live.
            hasNext = true;
        }
        // isLive() hides the button whatever hasNext says.
        if (hasNext && !mediaController.isLive()) {
            mView.setVisibility(View.VISIBLE);
            mView.setClickable(true);
            mView.setEnabled(true);
        } else {
            mView.setVisibility(hiddenVisibility);
            // Clickable and enabled are kept in step with visibility in both branches.
            mView.setClickable(false);
            mView.setEnabled(false);
        }
    }

    @Override
    public void onRequestSending() {
        // The button stays disabled until the next updateVisibility(), on attach or onDetached.
        mView.setEnabled(false);
    }

    @Override
    public void detach() {
        mView.setOnClickListener(null);
        super.detach();
    }

    @Override
    public void onDetached() {
        updateVisibility();
    }

    @Override
    public void attach(CastSession castSession) {
        super.attach(castSession);
        mView.setOnClickListener(clickListener);
        updateVisibility();
    }
}
