/*
 * Callback for renderer devices being added, removed or updated on the network.
 */
package unnamed;

public interface DeviceListener2 {
    void onDeviceAdded(Device device);
    void onDeviceRemoved(Device device);
    void onDeviceUpdated(Device device);
}
