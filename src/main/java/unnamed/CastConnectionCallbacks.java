package unnamed;

import android.os.Bundle;

import java.io.IOException;

/**
 * On a reconnect, removes the device if the bundle says the app stopped, otherwise re-registers
 * the channel. On a first connect, it calls gu.me.a with appId.
 */
final class CastConnectionCallbacks implements jf.b {
    private final String TAG = getClass().getSimpleName();

    private ManagedDevice device;
    private CastDeviceSession app;
    private String appId;
    private ChromecastManager connectionManager;

    CastConnectionCallbacks(ManagedDevice device, String appId, ChromecastManager connectionManager){
        if(device == null
                || appId == null
                || connectionManager == null){
            throw new IllegalArgumentException(
                    (device == null ? "Device is null. " : "")
                    + (appId == null ? "AppId is null. " : "")
                    + (connectionManager == null ? "ConnectionManager is null." : "")
            );
        }
        this.device = device;
        app = (CastDeviceSession) device.getDevice();
        this.appId = appId;
        this.connectionManager = connectionManager;
    }

    @Override
    public void onConnected(final Bundle stat) {
        // Nothing happens when the session has no API client.
        if (app.getApiClient() != null){
            try {
                if(app.isWaitingForReconnect()){
                    if(stat != null && stat.getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING")){
                        Logger.debug("Receiver app is no longer running");
                        // Reason 2, the same reason CastAppStopListener uses.
                        connectionManager.removeDevice(device, 2);
                    }
                    else{
                        try {
                            Logger.debug("Trying to reconnect");
                            gu.me.a(app.getApiClient(), app.getChannel().getNamespace(), app.getChannel());
                        } catch (IOException e){
                            // Only logged, and the waiting-for-reconnect flag stays set.
                            Logger.error("Exception in channel creation", e);
                        }
                    }
                } else {
                    // The result goes to onLaunchResult, which ignores it. Only thrown exceptions
                    // are reported, as UNKNOWN_ERROR.
                    gu.me.a(app.getApiClient(), appId, false).a(new jj() {

                        @Override
                        public void a(ji result) {
                            onLaunchResult((gu.a) result);
                        }

                        public void onLaunchResult(gu.a launchResult) {
                            // The launch result is not used
                        }
                    });
                }
            } catch (Exception e){
                Logger.error("Failed to launch application", e);
                connectionManager.getConnectionListener().onMediaError(device, new ContextException(CastError.UNKNOWN_ERROR));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.debug("onConnectionSuspended");
        // Makes the next onConnected take the reconnect branch.
        app.setWaitingForReconnect(true);
    }
}
