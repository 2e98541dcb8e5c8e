/*
 * Receives the connection-failure callback that ChromecastManager.connectDevice registers on each
 * API client it builds. It resets the device's CastDeviceSession, so the next connectDevice call
 * finds no connected client and builds a fresh one.
 */
package unnamed;

final class CastConnectionBinder implements ApiClient.OnConnectionFailedListener {

    private final String TAG = getClass().getSimpleName();
    ManagedDevice device;
    CastDeviceSession castSession;
    ChromecastManager connectionManager;

    /**
     * Both arguments are required, and the message names each one that is null. The device's
     * getDevice() must be a CastDeviceSession, or the cast throws ClassCastException.
     */
    CastConnectionBinder(ManagedDevice device, ChromecastManager connectionManager) {
        if(device == null || connectionManager == null){
            throw new IllegalArgumentException((device == null ? "Device is null. " : "") + (connectionManager == null ? "ConnectionManager is null." : ""));
        }
        this.device = device;
        this.castSession = (CastDeviceSession) device.getDevice();
        this.connectionManager = connectionManager;
    }

    /**
     * A failed connection drops the device's API client and reports the device as not found.
     */
    @Override
    public void onConnectionFailed(int errorCode) {
        Logger.debug("Connection failed, error code: " + errorCode);
        castSession.setApiClient(null);
        castSession.setConnected(false);
        connectionManager.getConnectionListener().onMediaError(device, new ContextException(CastError.NO_DEVICE_CONNECTED));
    }
}
