package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaTrack;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A controller that synchronizes a view with the current closed captions state.
 */
public class ClosedCaptionsController extends CastControllerAdapter {
    private final View mView;
    /**
     * Weak so the controller does not keep the activity alive; clicks are ignored once it has been
     * collected.
     */
    private final WeakReference<Activity> activityRef;
    private final String onLabel;
    private final String unavailableLabel;
    private final View.OnClickListener clickListener;

    /**
     * Creates a controller to synchronize a view with the current closed captions state.
     *
     * @param view The view whose appearance should be synchronized
     * @param activity The parent activity that hosts the view and can display the chooser dialog
     */
    public ClosedCaptionsController(View view, Activity activity) {
        mView = view;
        onLabel = activity.getString(com.chromecast.allconnect.casttv.R.string.cast_closed_captions);
        unavailableLabel = activity.getString(com.chromecast.allconnect.casttv.R.string.cast_closed_captions_unavailable);
        activityRef = new WeakReference<>(activity);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity parentActivity = activityRef.get();
                if (parentActivity == null) {
                    return;
                }

                CastMediaController controller = getController();
                if (controller == null || !controller.isActive()) {
                    return;
                }

                // Other hosts have no support fragment manager, so the click does nothing there.
                if (parentActivity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) parentActivity;
                    FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
                    // Any earlier chooser under the same tag is removed in the same transaction,
                    // so only one is ever shown.
                    Fragment previous = fragmentActivity.getSupportFragmentManager().findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG");
                    if (previous != null) {
                        transaction.remove(previous);
                    }
                    // Back navigation pops this transaction.
                    transaction.addToBackStack(null);

                    // newInstance can return null, in which case no dialog is shown.
                    TracksChooserDialog dialogFragment = TracksChooserDialog.newInstance(controller.getMediaInfo(), controller.getMediaStatus().fH());
                    if (dialogFragment != null) {
                        dialogFragment.show(transaction, "TRACKS_CHOOSER_DIALOG_TAG");
                    }
                }
            }
        };
    }

    /**
     * Returns whether the media info has any track of type 1 or 2.
     */
    private boolean hasCaptionTracks(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return false;
        }

        List<MediaTrack> mediaTracks = mediaInfo.ft();
        if (mediaTracks == null || mediaTracks.isEmpty()) {
            return false;
        }

        // Search for any track of type 1 or 2.
        for (MediaTrack mediaTrack : mediaTracks) {
            if (mediaTrack.getType() == 2 || mediaTrack.getType() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Updates the view's enabled state and label based on closed captions availability.
     */
    private void updateState() {
        CastMediaController controller = getController();
        if (controller != null && controller.isActive()) {
            // Live media stays disabled even when it has matching tracks.
            if (!hasCaptionTracks(controller.getMediaInfo()) || controller.isLive()) {
                mView.setEnabled(false);
                mView.setContentDescription(unavailableLabel);
                return;
            }

            // Enable button and update label.
            mView.setEnabled(true);
            mView.setContentDescription(onLabel);
            return;
        }

        mView.setEnabled(false);
        mView.setContentDescription(unavailableLabel);
    }

    @Override
    public void onRequestSending() {
        // Disabled while a request is pending; the state is recomputed in onDetached.
        mView.setEnabled(false);
    }

    @Override
    public void detach() {
        // The click listener exists only between attach and detach.
        mView.setOnClickListener(null);
        super.detach();
    }

    @Override
    public void onDetached() {
        updateState();
    }

    @Override
    public void attach(CastSession session) {
        super.attach(session);
        // Runs after super.attach, so the listener and the state refresh follow the newly attached
        // session.
        mView.setOnClickListener(clickListener);
        updateState();
    }

}
