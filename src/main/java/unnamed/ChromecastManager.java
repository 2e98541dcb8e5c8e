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
     * Accepts an application id for the Cast application; the id is not used here.
     * @param id Id for the Cast application.
     */
    void setAppId(String id){
    }

    /**
     * Does nothing; Chromecast devices are not connected here.
     * @param device DeviceInfo to connect.
     */
    void connectDevice(ManagedDevice device){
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
                    gu.me.a(castSession.getApiClient());

                    if(castSession.getMediaChannel() != null){
                        gu.me.b(castSession.getApiClient(), castSession.getMediaChannel().getNamespace());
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
