/*
 * Status listener that is also told when a device is found.
 */
package unnamed;

public interface DeviceFoundListener extends MediaStatusListener {
    void onDeviceFound(Device device);
}
