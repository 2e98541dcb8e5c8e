/*
 * Callback contract for media events that also reports a device connection.
 */
package unnamed;

public interface DeviceConnectionListener extends MediaEventListener {
    void onDeviceConnected(Device device);
}
