/*
 * Immutable pairing of a display name with a device id, both fixed at construction and read
 * through getters.
 */
package unnamed;

public class DeviceRef {
    private final String name;
    private final String deviceId;

    public DeviceRef(String name, String deviceId) {
        this.name = name;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }
}
