package unnamed;

/**
 * The managers here call onDeviceConnected just before they start a connection attempt.
 */
public interface DeviceConnectionListener extends DeviceListener {
    void onDeviceConnected(Device device);
}
