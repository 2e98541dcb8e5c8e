/*
 * Handles the Cast API client's connection lifecycle for one device. onConnectionSuspended marks
 * the session as waiting for reconnect, and the next onConnected reads that flag to choose between
 * restoring the message channel and launching the receiver app. Results reach the manager's
 * connection listener as onMediaCompleted once the media channel is open, or as onMediaError with
 * a CastError. The session object is taken from the device once, in the constructor, and is
 * updated as the launch goes on.
 */
package unnamed;

import android.os.Bundle;

import java.io.IOException;

/**
 * On a reconnect, removes the device if the bundle says the app stopped, otherwise re-registers
 * the channel. On a first connect, it launches the receiver app appId.
 */
final class CastConnectionCallbacks implements ApiClient.ConnectionCallbacks {
    private final String TAG = getClass().getSimpleName();

    private ManagedDevice device;
    private CastDeviceSession app;
    private String appId;
    private ChromecastManager connectionManager;

    CastConnectionCallbacks(ManagedDevice device, String appId, ChromecastManager connectionManager){
        if(device == null
                || appId == null
                || connectionManager == null){
            // The message lists every null argument in order. For example, a null appId alone
            // gives "AppId is null. ".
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
        // Without an API client the callback does nothing, and the listener hears nothing.
        if (app.getApiClient() != null){
            try {
                if(app.isWaitingForReconnect()){
                    // A null bundle is treated as "app still running", so the channel is
                    // re-registered.
                    if(stat != null && stat.getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING")){
                        Logger.debug("Receiver app is no longer running");
                        connectionManager.removeDevice(device, 2);
                    }
                    else{
                        try {
                            Logger.debug("Trying to reconnect");
                            // Hooks the existing channel back up as the receiver for its namespace
                            // on the reconnected API client.
                            CastApi.castSessionApi.setMessageReceivedCallbacks(app.getApiClient(), app.getChannel().getNamespace(), app.getChannel());
                        } catch (IOException e){
                            // Reported to the listener, and the waiting-for-reconnect flag stays set.
                            Logger.error("Exception in channel creation", e);
                            connectionManager.getConnectionListener().onMediaError(device, new ContextException(CastError.UNKNOWN_ERROR));
                        }
                    }
                } else {
                    // The result goes to onLaunchResult. Thrown exceptions are reported as
                    // UNKNOWN_ERROR.
                    CastApi.castSessionApi.launchApplicationLegacy(app.getApiClient(), appId, false).setResultCallback(new ResultCallback<CastApi.CastSessionResult>() {

                        @Override
                        public void onResult(CastApi.CastSessionResult result) {
                            onLaunchResult(result);
                        }

                        // The result arrives later on the callback, so exceptions thrown in here
                        // are not caught by the outer try. Only the IOException below is handled.
                        public void onLaunchResult(CastApi.CastSessionResult launchResult) {
                            // A running receiver app makes the device connected; a failed launch
                            // removes it and reports that the receiver app was not found.
                            if (launchResult.getStatus().isSuccess()) {
                                try {
                                    // The app is marked running before the media channel opens,
                                    // and connected is set only after it opens. An IOException
                                    // therefore leaves appRunning true and connected false.
                                    app.setAppRunning(true);
                                    app.openMediaChannel();
                                    app.setConnected(true);
                                    connectionManager.getConnectionListener().onMediaCompleted(device);
                                } catch (IOException e) {
                                    Logger.error("Exception in channel creation", e);
                                    connectionManager.getConnectionListener().onMediaError(device, new ContextException(CastError.UNKNOWN_ERROR));
                                }
                            } else {
                                Logger.debug("Launch failed: " + launchResult.getStatus());
                                // The device is removed before the error is reported, so the
                                // listener sees the device already gone.
                                connectionManager.removeDevice(device, 2);
                                connectionManager.getConnectionListener().onMediaError(device, new ContextException(CastError.RECEIVER_APP_NOT_FOUND));
                            }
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
        // The flag is only ever set to true in this class. Every later onConnected therefore takes
        // the reconnect branch.
        app.setWaitingForReconnect(true);
    }
}
