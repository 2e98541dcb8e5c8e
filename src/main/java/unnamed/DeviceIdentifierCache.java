/*
 * Holds one lazily created instance whose deviceNames map, empty at first, associates a Device
 * with a String.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding a string per device
 */
class DeviceIdentifierCache {
    String TAG = getClass().getSimpleName();
    private static DeviceIdentifierCache instance;
    Map<Device, String> deviceNames;

    private DeviceIdentifierCache() {
        deviceNames = new HashMap<>();
    }

    /**
     * The first call creates the instance; later calls return it.
     */
    public static DeviceIdentifierCache getInstance() {
        if (instance == null)
            instance = new DeviceIdentifierCache();

        return instance;
    }
}
