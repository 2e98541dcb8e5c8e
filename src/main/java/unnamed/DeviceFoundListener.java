package unnamed;

/**
 * DmsBrowser reports onDeviceFound as loading, before the media server connects.
 */
public interface DeviceFoundListener extends MediaListener2 {
    void onDeviceFound(Device device);
}
