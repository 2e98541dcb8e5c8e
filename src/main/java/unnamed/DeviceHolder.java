package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * Holds one device and the listener that receives its connection events.
 */
public interface DeviceHolder {
    /**
     * Initialize connection to the device with listener given as parameter.
     * Make sure to handle and/or expect connection failures.
     *
     * @param listener Listener which get connection information of target device.
     */
    void addListener(DeviceConnectionListener listener);

    /**
     * Initialize connection to the device with password given as parameter.
     * Make sure to handle and/or expect connection failures.
     *
     * @param password Password used to connect.
     * @param listener Listener which get connection information of target device.
     */
    void connectWithPassword(String password, DeviceConnectionListener listener);

    @Nullable
    String getDeviceId();

    @Nullable
    String getDeviceName();

    @Nullable
    DeviceType getDeviceIcon();

    /**
     * True only once the device reports ready, not merely connected.
     */
    boolean isDeviceReady();

    @NonNull
    Set<MediaType2> getDeviceTypes();

    /**
     * In SingleDeviceHolder this only unregisters the listener and leaves the device connected.
     */
    void stopConnection();

    /**
     * Used to remove any subscription and stop any connection.
     */
    void disconnectDevice();

    /**
     * May be null when the device id was unknown.
     */
    Device getDevice();

    boolean isDeviceConnected();

    boolean isPasswordSet();
}
