// Stand-in for the vendor cast framework's UIMediaController: binds views to the current cast
// session through the project's controller widgets, attaching them when a session starts and
// refreshing them on every media event.
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnedex.android.gms.cast.framework.media.ImageHints;

import java.util.ArrayList;
import java.util.List;

public class UIMediaController implements SessionListener<CastSession>, CastMediaController.MediaListener {
    private static final long UPDATE_INTERVAL_MS = 1000;

    private final Activity activity;
    private final SessionManager sessionManager;
    private final List<CastControllerAdapter> controllers = new ArrayList<>();
    private CastMediaController.MediaListener mediaListener;
    private CastMediaController mediaController;

    public UIMediaController(Activity activity) {
        this.activity = activity;
        this.sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionListener(this, CastSession.class);
        attachSession(sessionManager.getCurrentCastSession());
    }

    public void setMediaListener(CastMediaController.MediaListener listener) {
        this.mediaListener = listener;
    }

    public void dispose() {
        detachSession();
        controllers.clear();
        sessionManager.removeSessionListener(this, CastSession.class);
        mediaListener = null;
    }

    private void attachSession(CastSession session) {
        if (session == null || !session.isConnected() || session.getMediaController() == null) {
            return;
        }
        mediaController = session.getMediaController();
        mediaController.addListener(this);
        for (CastControllerAdapter controller : controllers) {
            controller.attach(session);
        }
    }

    private void detachSession() {
        if (mediaController != null) {
            mediaController.removeListener(this);
            mediaController = null;
        }
        for (CastControllerAdapter controller : controllers) {
            controller.detach();
            controller.onDetached();
        }
    }

    private void bind(CastControllerAdapter controller) {
        controllers.add(controller);
        CastSession session = sessionManager.getCurrentCastSession();
        if (mediaController != null && session != null) {
            controller.attach(session);
        }
    }

    /** A media status came: each controller updates from it (onDetached is the controllers' status hook). */
    private void refresh() {
        for (CastControllerAdapter controller : controllers) {
            controller.onDetached();
        }
    }

    // ---- bindings ----

    public void bindPlayPauseToggle(ImageView view, Drawable play, Drawable pause, Drawable stop, View progress, boolean hideWhenIdle) {
        bind(new PlayPauseImageController(view, activity, play, pause, stop, progress, hideWhenIdle));
    }

    public void bindSkipPrevious(View view, int hiddenVisibility) {
        bind(new SkipPreviousButtonController(view, hiddenVisibility));
    }

    public void bindSkipNext(View view, int hiddenVisibility) {
        bind(new SkipNextButtonController(view, hiddenVisibility));
    }

    public void bindRewind(View view, long skipMs) {
        bind(new SeekForwardButtonController(view, -skipMs));
    }

    public void bindForward(View view, long skipMs) {
        bind(new SeekForwardButtonController(view, skipMs));
    }

    public void bindMuteToggle(ImageView view) {
        bind(new MuteToggleController(view, activity));
    }

    public void bindClosedCaption(View view) {
        bind(new ClosedCaptionsController(view, activity));
    }

    public void bindBackgroundImage(ImageView view, ImageHints hints, View placeholder) {
        bind(new PosterImageController(view, activity, hints, 0, placeholder));
    }

    public void bindLoadingIndicator(View view) {
        bind(new VisibilityController(view));
    }

    /**
     * The boolean is ignored in this stub, while the Cast framework uses the matching argument of
     * its position-text binding to decide whether the time shows hours.
     */
    public void bindPositionText(TextView view, boolean ignored) {
        bind(new PositionTextController(view, UPDATE_INTERVAL_MS, activity.getString(android.R.string.unknownName)));
    }

    public void bindDurationText(TextView view, View liveIndicator) {
        bind(new StreamTextController(view, activity.getString(android.R.string.unknownName), liveIndicator));
    }

    public void bindSeekBar(SeekBar seekBar) {
        bind(new SeekBarController(seekBar, UPDATE_INTERVAL_MS, null));
    }

    public void bindLiveSeekBar(SeekBar seekBar, LiveSeekBarController controller) {
        bind(controller);
    }

    // ---- session events ----

    @Override public void onStarted(CastSession session) { detachSession(); attachSession(session); refresh(); }
    @Override public void onStartedWithCode(CastSession session, int code) { }
    @Override public void onStartedWithId(CastSession session, String id) { }
    @Override public void onStartedWithFlag(CastSession session, boolean flag) { }
    @Override public void onStopped(CastSession session) { detachSession(); }
    @Override public void onStoppedWithCode(CastSession session, int code) { }
    @Override public void onStoppedWithId(CastSession session, String id) { }
    @Override public void onUpdated(CastSession session, int code) { }
    @Override public void onFailed(CastSession session, int code) { }

    // ---- media events ----

    @Override
    public void onSessionStarted() {
        refresh();
        if (mediaListener != null) {
            mediaListener.onSessionStarted();
        }
    }

    @Override
    public void onSessionResumed() {
        refresh();
        if (mediaListener != null) {
            mediaListener.onSessionResumed();
        }
    }

    @Override
    public void onSessionSuspended() {
        refresh();
        if (mediaListener != null) {
            mediaListener.onSessionSuspended();
        }
    }

    @Override
    public void onQueueChanged() {
        refresh();
        if (mediaListener != null) {
            mediaListener.onQueueChanged();
        }
    }

    @Override
    public void onMetadataChanged() {
        refresh();
        if (mediaListener != null) {
            mediaListener.onMetadataChanged();
        }
    }

    @Override
    public void onRequestSending() {
        for (CastControllerAdapter controller : controllers) {
            controller.onRequestSending();
        }
        if (mediaListener != null) {
            mediaListener.onRequestSending();
        }
    }
}
