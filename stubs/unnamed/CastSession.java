// Stand-in for the vendor cast framework's CastSession: a session on one cast device, over an
// API client connected to it, with the media controller of the receiver app's media channel.
package unnamed;

import com.ralnedex.android.gms.cast.CastDevice;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSession extends Session {
    static final String CATEGORY = "com.ralnedex.android.gms.cast.CATEGORY_CAST";

    private final CastDevice castDevice;
    private final List<CastListener> castListeners = new CopyOnWriteArrayList<>();
    private ApiClient apiClient;
    private CastMediaController mediaController;

    public CastSession(CastDevice castDevice, String sessionId) {
        super(CATEGORY, sessionId);
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public CastMediaController getMediaController() {
        return mediaController;
    }

    /**
     * Binds the session to an API client whose receiver app runs: the media controller is
     * created and registered for the app's media messages. Must run on the main thread.
     */
    public void onConnected(ApiClient client) throws IOException {
        apiClient = client;
        mediaController = new CastMediaController(new MediaChannel(null), CastApi.castSessionApi);
        mediaController.setApiClient(client);
        mediaController.attachChannel();
        setState(STATE_CONNECTED);
    }

    /** Drops the API client and media controller; the session has ended. */
    public void onEnded() throws IOException {
        if (mediaController != null) {
            mediaController.setApiClient(null);
        }
        mediaController = null;
        apiClient = null;
        setState(STATE_ENDED);
    }

    public void addCastListener(CastListener listener) {
        if (listener != null) {
            castListeners.add(listener);
        }
    }

    public void removeCastListener(CastListener listener) {
        castListeners.remove(listener);
    }

    void notifyVolumeChanged() {
        for (CastListener listener : castListeners) {
            listener.onVolumeChanged();
        }
    }

    public boolean isMute() {
        return apiClient != null && CastApi.castSessionApi.isMute(apiClient);
    }

    public void setMute(boolean mute) throws IOException {
        if (apiClient == null) {
            throw new IOException("session not connected");
        }
        CastApi.castSessionApi.setMute(apiClient, mute);
        notifyVolumeChanged();
    }
}
