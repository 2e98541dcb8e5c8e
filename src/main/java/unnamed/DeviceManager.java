/*
 * Contract for discovering devices under a listener, registering connection listeners, looking
 * devices up by id and remembering one target device id for later lookup.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface DeviceManager {
    void startDiscovery(DeviceDiscovery listener) throws WifiException, ContextException;

    void stopDiscovery();

    void setDeviceListener(DeviceConnectionListener listener);

    void removeListener(DeviceConnectionListener listener);

    @Nullable
    Device findDevice(@NonNull String deviceId);

    void setTargetDeviceId(@Nullable String deviceId);

    @Nullable
    Device getTargetDevice();
}
