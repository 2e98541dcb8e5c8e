package unnamed;

import com.ralnedex.android.gms.cast.CastDevice;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

/**
 * A Chromecast as the device layer sees it: the cast device found by discovery plus the state of
 * the connection to it (API client, receiver app, media channel). ChromecastManager and
 * ChromecastController read and change this state; a ManagedDevice of type CHROMECAST wraps it.
 */
final class CastDeviceSession extends BaseDevice {

    private final CastDevice castDevice;
    private ApiClient apiClient;
    private RemoteMediaClient mediaChannel;
    private boolean appRunning;
    private boolean waitingForReconnect;
    private boolean connected;

    CastDeviceSession(CastDevice castDevice) {
        if (castDevice == null) {
            throw new IllegalArgumentException("CastDevice is null.");
        }
        this.castDevice = castDevice;
        this.deviceType = DeviceType.CHROMECAST;
    }

    CastDevice getCastDevice() {
        return castDevice;
    }

    String getDeviceName() {
        return castDevice.getFriendlyName();
    }

    ApiClient getApiClient() {
        return apiClient;
    }

    void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /** The channel registered for the receiver's messages: the media channel. */
    RemoteMediaClient getChannel() {
        return mediaChannel;
    }

    RemoteMediaClient getMediaChannel() {
        return mediaChannel;
    }

    void setMediaChannel(RemoteMediaClient mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    /**
     * The media channel of the running receiver app; the first call creates it and registers it
     * for the receiver's media messages.
     */
    RemoteMediaClient openMediaChannel() throws IOException {
        if (mediaChannel == null) {
            RemoteMediaClient channel = new RemoteMediaClient();
            CastApi.castSessionApi.setMessageReceivedCallbacks(apiClient, channel.getNamespace(), channel);
            mediaChannel = channel;
        }
        return mediaChannel;
    }

    boolean isAppRunning() {
        return appRunning;
    }

    void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }

    boolean isWaitingForReconnect() {
        return waitingForReconnect;
    }

    void setWaitingForReconnect(boolean waitingForReconnect) {
        this.waitingForReconnect = waitingForReconnect;
    }

    boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String getID() {
        return castDevice.getDeviceId();
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        return EnumSet.of(MediaType2.VIDEO, MediaType2.AUDIO, MediaType2.IMAGE);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CastDeviceSession && castDevice.equals(((CastDeviceSession) obj).castDevice);
    }

    @Override
    public int hashCode() {
        return castDevice.hashCode();
    }

    @Override
    public String toString() {
        return "CastDeviceSession" + castDevice;
    }
}
