/*
 * Public Device handle around a BaseDevice, adding a display name, type, manufacturer string,
 * connected flag and volume. The ID is read from the wrapped device once at construction and
 * serves as the address that ConnectionHandler uses as its map key. Equality and hash codes
 * delegate to the wrapped device, and password calls pass straight through to it.
 */
package unnamed;

import java.util.Set;

public class ManagedDevice implements Device {
    private String deviceName;
    private String deviceId;
    private String manufacturer;
    private DeviceType deviceType;
    private boolean connected = false;
    private BaseDevice device;
    /**
     * Starts at 20 until setVolume changes it.
     */
    private int mVolume = 20;

    /**
     * Picks a fixed manufacturer string per device type, and any other type leaves it null; a null
     * device throws when its ID is read.
     */
    ManagedDevice(final DeviceType deviceType, final String deviceName, final BaseDevice device) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.device = device;
        this.deviceId = this.device.getID();
        switch (deviceType) {
            case ALLCONNECT_RECEIVER:
                this.manufacturer = "Example Receiver";
                break;
            case DLNA:
                this.manufacturer = "DLNA general";
                break;
            case AIRPLAY:
                this.manufacturer = "Apple";
                break;
            case CHROMECAST:
                this.manufacturer = "Google";
                break;
            case MEDIASERVER:
                this.manufacturer = "DLNA general";
                break;
            case FIRETV:
                this.manufacturer = "Amazon Inc.";
                break;
            default:
                break;
        }
    }

    /**
     * Uses the caller's manufacturer as given.
     */
    ManagedDevice(DeviceType deviceType, String deviceName, String manufacturer, BaseDevice device) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.manufacturer = manufacturer;
        this.device = device;
        this.deviceId = this.device.getID();
    }

    @Override
    public String getAddress() {
        return deviceId;
    }

    @Override
    public DeviceType getType() {
        return deviceType;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isReady() {
        return device.isPasswordRequired();
    }

    @Override
    public void setPassword(String password) {
        device.setPassword(password);
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Two wrappers are equal when their wrapped devices are, regardless of name, type or connected
     * state.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof ManagedDevice)) {
            return false;
        }
        else {
            ManagedDevice otherManagedDevice = (ManagedDevice) other;
            return device.equals(otherManagedDevice.getDevice());
        }
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        return device.getSupportedMediaTypes();
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String getId() {
        return manufacturer;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public void setVolume(int volume) {
        // Bounds are inclusive: 0 and 100 are accepted, while -1 or 101 throw and leave the old
        // value.
        if(volume < 0 || volume > 100) {
            throw(new IllegalArgumentException("Volume not in range 0-100"));
        }
        mVolume = volume;
    }

    public int getVolume() {
        return mVolume;
    }
}
