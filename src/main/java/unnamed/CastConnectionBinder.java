package unnamed;

final class CastConnectionBinder implements CastClient.ConnectionCallback {

    private final String TAG = getClass().getSimpleName();
    ManagedDevice device;
    CastDeviceSession castSession;
    ChromecastManager connectionManager;

    /**
     * Both arguments are required, and the message names each one that is null. The device must
     * wrap a CastDeviceSession, or the cast throws.
     */
    CastConnectionBinder(ManagedDevice device, ChromecastManager connectionManager) {
        if(device == null || connectionManager == null){
            throw new IllegalArgumentException((device == null ? "Device is null. " : "") + (connectionManager == null ? "ConnectionManager is null." : ""));
        }
        this.device = device;
        this.castSession = (CastDeviceSession) device.getDevice();
        this.connectionManager = connectionManager;
    }
}
