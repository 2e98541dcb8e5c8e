/*
 * Notified when UpnpDeviceManager finds or loses a media server device.
 */
package unnamed;

public interface ServerListener {
    void onServerAdded(Device device);
    void onServerRemoved(Device device);
}
