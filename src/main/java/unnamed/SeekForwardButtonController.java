/*
 * Drives a button that seeks the cast stream forward by a fixed number of milliseconds from its
 * approximate current position. attach sets the click listener and then the enabled state, detach
 * removes the listener, onRequestSending disables the button while a request is in flight, and
 * onDetached re-checks the state.
 */
package unnamed;

import android.view.View;

public class SeekForwardButtonController extends CastControllerAdapter {

    private final View mView;
    private final View.OnClickListener clickListener;

    /**
     * The constructor for {@link SeekForwardButtonController}.
     *
     * @param view The button to seek forward
     * @param forward The seek increment in milliseconds
     */
    public SeekForwardButtonController(View view, final long forward) {
        mView = view;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastMediaController controller = getController();
                if (controller != null && controller.isActive()) {
                    // For example, at an approximate position of 30000 with forward set to 10000,
                    // the seek target is 40000.
                    controller.seekTo(controller.getApproximateStreamPosition() + forward);
                }
            }
        };
    }

    /**
     * Enables or disables the button based on the remote media player state.
     */
    private void updateEnabledState() {
        CastMediaController mediaController = getController();
        // The button is enabled only when a controller exists, is active, and neither of the two
        // live checks is true.
        if (mediaController == null || !mediaController.isActive() || mediaController.isLiveStream()
                || mediaController.isLive()) {
            mView.setEnabled(false);
        } else {
            mView.setEnabled(true);
        }
    }

    @Override
    public void onRequestSending() {
        mView.setEnabled(false);
    }

    @Override
    public void detach() {
        mView.setOnClickListener(null);
        super.detach();
    }

    @Override
    public void onDetached() {
        updateEnabledState();
    }

    @Override
    public void attach(CastSession castSession) {
        super.attach(castSession);
        mView.setOnClickListener(clickListener);
        updateEnabledState();
    }
}
