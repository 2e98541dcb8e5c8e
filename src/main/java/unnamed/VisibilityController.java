package unnamed;

import android.view.View;

/**
 * A controller that shows the view when the media is in the buffering state or a request is in flight, and hides it otherwise.
 */
public class VisibilityController extends CastControllerAdapter {
    private final View mView;

    /**
     * Creates a controller that shows the given view while the media is in the buffering state or a request is in flight.
     *
     * @param view The view to show and hide
     */
    public VisibilityController(View view) {
        mView = view;
    }

    /**
     * Shows the view while in the buffering state, hides it otherwise.
     */
    private void updateVisibility() {
        CastMediaController controller = getController();
        // Shown only when all three conditions hold; every other case uses GONE, which also frees
        // its layout space.
        if (controller != null && controller.isActive() && controller.isBuffering()) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSending() {
        // Shown at once when a request is sent; the next updateVisibility hides it again unless
        // buffering.
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void detach() {
        mView.setVisibility(View.GONE);
        super.detach();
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
