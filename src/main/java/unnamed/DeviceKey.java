/*
 * Immutable wrapper around one device id string, set once.
 */
package unnamed;

public class DeviceKey {
    private final String deviceId;

    public DeviceKey(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
