package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

/**
 * A controller that synchronizes a mute toggle button with the current remote muted state.
 */
public class MuteToggleController extends CastControllerAdapter {
    private static final Logger2 logger = new Logger2("MuteToggleUIController");

    private final ImageView imageView;
    private final Context appContext;
    private final String muteLabel;
    private final String unmuteLabel;
    private final CastListener mediaCallback;
    private final View.OnClickListener clickListener;
    private CastSession attachedSession;

    /**
     * Creates a controller that synchronizes the selected state and content description of an {@link ImageView} with the current remote muted state.
     *
     * @param imageView The image view with a mute and unmute icon
     * @param context The context
     */
    public MuteToggleController(ImageView imageView, Context context) {
        this.imageView = imageView;
        // Keeps the application context rather than the caller's.
        this.appContext = context.getApplicationContext();
        muteLabel = appContext.getString(com.chromecast.allconnect.casttv.R.string.cast_mute);
        unmuteLabel = appContext.getString(com.chromecast.allconnect.casttv.R.string.cast_unmute);

        mediaCallback = new CastListener() {
            @Override
            public void onVolumeChanged() {
                updateState();
            }
        };

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastContext castContext = CastContext.getSharedInstance(appContext);
                CastSession currentSession = castContext.getSessionManager().getCurrentCastSession();
                if (currentSession == null || !currentSession.isConnected()) {
                    return;
                }

                try {
                    // The icon is updated right after setMute rather than waiting for
                    // onVolumeChanged, which re-syncs it later.
                    if (currentSession.isMute()) {
                        currentSession.setMute(false);
                        updateIcon(true);
                    } else {
                        currentSession.setMute(true);
                        updateIcon(false);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    logger.e("Unable to call CastSession.setMute(boolean).", e);
                }
            }
        };
    }

    /**
     * Sets the selected state of the icon and the matching content description; selected means not muted.
     */
    private void updateIcon(boolean selected) {
        // Selected means not muted; the description then uses the mute label.
        imageView.setSelected(selected);
        imageView.setContentDescription(selected ? muteLabel : unmuteLabel);
    }

    /**
     * Synchronizes the player UI state with the current remote muted state.
     */
    private void updateState() {
        CastContext castContext = CastContext.getSharedInstance(appContext);
        CastSession currentSession = castContext.getSessionManager().getCurrentCastSession();
        // Without a connected session the view is disabled and the icon is left as it was.
        if (currentSession == null || !currentSession.isConnected()) {
            imageView.setEnabled(false);
            return;
        }

        imageView.setEnabled(true);
        if (currentSession.isMute()) {
            updateIcon(false);
        } else {
            updateIcon(true);
        }
    }

    @Override
    public void onRequestSending() {
        // Disabled while a request is pending.
        imageView.setEnabled(false);
    }

    @Override
    public void detach() {
        imageView.setOnClickListener(null);
        if (attachedSession != null) {
            attachedSession.removeCastListener(mediaCallback);
            attachedSession = null;
        }
        super.detach();
    }

    @Override
    public void onDetached() {
        // Re-enabled here without checking the session.
        imageView.setEnabled(true);
    }

    @Override
    public void attach(CastSession session) {
        super.attach(session);
        imageView.setOnClickListener(clickListener);
        // Volume changes from the session refresh the icon through onVolumeChanged.
        session.addCastListener(mediaCallback);
        attachedSession = session;
        updateState();
    }

}
