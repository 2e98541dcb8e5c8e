package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Holder for one implementation, registered through setInstance and shared by all callers.
 */
public abstract class ConnectionManager {
    private static volatile ConnectionManager instance;

    protected abstract DeviceManager createConnection(DeviceListener2 deviceListener2, ServerListener serverListener, Context context, Map<DeviceType, Boolean> map);

    protected abstract void addConnectionListener(DeviceManager deviceManager, DeviceListener2 deviceListener2);

    protected abstract void addDiscoveryListener(DeviceManager deviceManager, ServerListener serverListener);

    protected abstract void disconnectDevice(DeviceManager deviceManager, String deviceId);

    protected abstract void removeConnectionListener(DeviceManager deviceManager, DeviceListener2 deviceListener2);

    protected abstract void removeDiscoveryListener(DeviceManager deviceManager, ServerListener serverListener);

    protected abstract void searchDeviceType(DeviceManager deviceManager, DeviceType deviceType) throws ContextException;

    protected abstract void start(DeviceManager deviceManager) throws ContextException;

    protected abstract void stop(DeviceManager deviceManager);

    public static ConnectionManager getInstance() {
        // Class load failures are only logged, so this can still return null to the caller.
        if (instance == null) {
            // Initializing the implementation class lets it register its instance
            try {
                // The true flag forces static initialisation; merely loading the class would not
                // run it.
                Class.forName(DeviceManager.class.getName(), true, DeviceManager.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Accepts one registration; any later call throws IllegalStateException and keeps the first.
     */
    public static void setInstance(ConnectionManager manager) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = manager;
    }
}
