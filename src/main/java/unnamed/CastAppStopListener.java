/*
 * Reacts to the Cast API reporting that the receiver application has disconnected, by asking
 * ChromecastManager to drop the device. The constructor casts the wrapped device to
 * CastDeviceSession and rejects null arguments.
 */
package unnamed;

/**
 * Removes the device with reason 2 whenever onApplicationDisconnected is called, whatever the status code.
 */
final class CastAppStopListener extends CastApi.CastListener {
    private final String TAG = getClass().getSimpleName();

    private ManagedDevice device;
    private CastDeviceSession app;
    private ChromecastManager connectionManager;

    CastAppStopListener(ManagedDevice device, ChromecastManager connectionManager){
        if(device == null
                || connectionManager == null){
            // The message names each missing argument. For example, when both are null it reads
            // "Device is null. ConnectionManager is null.".
            throw new IllegalArgumentException(
                    (device == null ? "Device is null. " : "")
                    + (connectionManager == null ? "ConnectionManager is null." : "")
            );
        }
        this.device = device;
        app = (CastDeviceSession) device.getDevice();
        this.connectionManager = connectionManager;
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        // The status code is only logged and has no effect on what happens next.
        Logger.debug("Application stopped, error code: " + statusCode);

        connectionManager.removeDevice(device, 2);
    }
}
