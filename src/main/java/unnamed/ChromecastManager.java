package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Handles disconnection of Chromecast devices.
 */

final class ChromecastManager {

    private final String TAG = getClass().getSimpleName();

    private MediaEventListener connectionListener; // Connection listener
    private String appId = "CC1AD845"; // Cast application id
    private Context mContext;

    /**
     *  Constructor for ChromecastManager.
     * @param listener Listener notified when a device is disconnected.
     * @param context Context.
     */
    ChromecastManager(MediaEventListener listener, Context context){
        // Both arguments are required. The message lists every missing one, so if both are null it
        // reports both.
        if(listener == null || context == null){
            throw new IllegalArgumentException((listener == null ? "DeviceConnectionListener is null. " : "") + (context == null ? "Context is null. " : ""));
        }
        this.connectionListener = listener;
        this.mContext = context;
    }

    /**
     * Sets the application id of the Cast receiver app launched on the next connections.
     * @param id Id for the Cast application.
     */
    void setAppId(String id){
        if(id == null){
            throw new IllegalArgumentException("AppId is null.");
        }
        appId = id;
    }

    /**
     * Connects to the Chromecast: builds an API client for its cast device and connects it. Once
     * connected, CastConnectionCallbacks launches the receiver app and reports the device as
     * connected; CastConnectionBinder reports a failed connection and CastAppStopListener removes
     * the device when the receiver app stops.
     * @param device DeviceInfo to connect.
     */
    void connectDevice(ManagedDevice device){
        if(device == null){
            throw new IllegalArgumentException("DeviceInfo is null.");
        }
        CastDeviceSession castSession = (CastDeviceSession)device.getDevice();
        if(castSession.getApiClient() != null && castSession.isConnected()){
            connectionListener.onMediaCompleted(device);
            return;
        }
        CastApi.CastOptions2 options = new CastApi.CastOptions2.Builder(castSession.getCastDevice(), new CastAppStopListener(device, this)).build();
        ApiClient apiClient = new ApiClient.Builder(mContext)
                .addApi(CastApi.api, options)
                .addConnectionCallbacks(new CastConnectionCallbacks(device, appId, this))
                .addOnConnectionFailedListener(new CastConnectionBinder(device, this))
                .build();
        castSession.setWaitingForReconnect(false);
        castSession.setApiClient(apiClient);
        apiClient.connect();
    }

    /**
     * Stops the Cast application, disconnects the given DeviceInfo and notifies the listener.
     * @param device DeviceInfo that will be removed.
     */
    void removeDevice(ManagedDevice device, int errorCode){
        if(device == null){
            throw new IllegalArgumentException("DeviceInfo is null.");
        }

        // Every device passed here must wrap a CastDeviceSession; any other kind throws
        // ClassCastException.
        CastDeviceSession castSession = (CastDeviceSession)device.getDevice();

        // Without an API client there is nothing to stop or disconnect. The connected flag is
        // still cleared and the listener still notified.
        if(castSession.getApiClient() != null){

            if(castSession.isAppRunning()){
                // Failures while stopping are logged and swallowed, so the session is still marked
                // not running and the client is still disconnected below.
                try{
                    Logger.d("Stopping cast application for " + device.getDeviceName());
                    CastApi.castSessionApi.stopApplication(castSession.getApiClient(), null);

                    if(castSession.getMediaChannel() != null){
                        CastApi.castSessionApi.setMessageReceivedCallbacks(castSession.getApiClient(), castSession.getMediaChannel().getNamespace(), null);
                        castSession.setMediaChannel(null);
                    }
                }catch(IOException e){
                    Logger.e("Exception when removing channel", e);
                }catch(IllegalStateException e){
                    Logger.e("Exception when removing channel", e);
                }
                castSession.setAppRunning(false);

            }

            if(castSession.getApiClient().isConnected()){
                castSession.getApiClient().disconnect();
            }

            // Dropping the client makes a repeated removal skip straight to clearing the connected
            // flag.
            castSession.setApiClient(null);
        }

        castSession.setConnected(false);

        if(device != null){
            connectionListener.onMediaProgress(device, errorCode);
        }

    }

    /**
     * Stops Cast application and disconnects DeviceInfo from Chromecast.
     * @param info DeviceInfo that will be removed.
     */
    void disconnectDevice(ManagedDevice info, int errorCode){
        Logger.i("DisconnectChromecastDevice called");
        // Disconnecting and removing are the same operation here. The listener receives errorCode
        // through onMediaProgress.
        removeDevice(info, errorCode);
    }

    MediaEventListener getConnectionListener() {
        return connectionListener;
    }

    private void reset(){

    }
}
