/*
 * Defines the abstract connection service that CastManager calls for every connection operation,
 * each time passing back the ConnectionHandler it got from createConnection. A single
 * implementation is held in a static volatile field. It registers through setInstance, and
 * getInstance forces ConnectionHandler's class to initialize when nothing is registered yet.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class ConnectionManager {
    private static volatile ConnectionManager instance;

    protected abstract ConnectionHandler createConnection(DeviceListener2 deviceListener2, ServerListener serverListener, Context context, Map<DeviceType, Boolean> map);

    protected abstract void addConnectionListener(ConnectionHandler deviceManager, DeviceListener2 deviceListener2);

    protected abstract void addDiscoveryListener(ConnectionHandler deviceManager, ServerListener serverListener);

    protected abstract void disconnectDevice(ConnectionHandler deviceManager, String deviceId);

    protected abstract void removeConnectionListener(ConnectionHandler deviceManager, DeviceListener2 deviceListener2);

    protected abstract void removeDiscoveryListener(ConnectionHandler deviceManager, ServerListener serverListener);

    protected abstract void searchDeviceType(ConnectionHandler deviceManager, DeviceType deviceType) throws ContextException;

    protected abstract void start(ConnectionHandler deviceManager) throws ContextException;

    protected abstract void stop(ConnectionHandler deviceManager);

    /**
     * Loading errors are only logged. If nothing has registered, the method returns null, and a
     * caller such as the CastManager constructor then fails with a NullPointerException on that
     * result.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            // Initializing the implementation class lets it register its instance
            try {
                Class.forName(ConnectionHandler.class.getName(), true, ConnectionHandler.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Registration is one-shot: a second call throws IllegalStateException, even with the same
     * manager.
     */
    public static void setInstance(ConnectionManager manager) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = manager;
    }
}
