/*
 * Provides the process-wide entry point for finding, connecting and disconnecting cast devices and
 * media servers. A Builder collects the Context and options, and build() creates the single
 * CastManager. That manager opens a ConnectionHandler through ConnectionManager and a device store
 * through StoreFactory, and it may start DLNA discovery; getInstance throws until this has
 * happened. Start, search and stop go to ConnectionManager with the handler. Device and
 * media-server registration and the device maps go to StoreFactory with the store. Each listener
 * type goes to whichever of the two owns it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class CastManager {
    private final String TAG = getClass().getSimpleName();
    private static CastManager instance;
    Context mContext;
    private ConnectionHandler connection;
    private ConnectionManager2 devices;
    private UpnpHelper dlnaDiscovery;

    static {
        ServiceLocator.setInstance(new DefaultStore());
    }

    private CastManager(Context context, MediaEventListener itemListener, DeviceListener2 settingsListener, MediaStatusListener statusListener, ServerListener serverListener, String manufacturer, String name, Map<DeviceType, Boolean> deviceTypes) {
        mContext = context;
        connection = ConnectionManager.getInstance().createConnection(settingsListener, serverListener, mContext, deviceTypes);
        devices = StoreFactory.getInstance().openStore(itemListener, statusListener, mContext, deviceTypes);
        if (manufacturer != null) {
            StoreFactory.getInstance().addName(devices, manufacturer);
        }
        if (name != null) {
            StoreFactory.getInstance().removeName(devices, name);
        }
        // DLNA mapped to false does not start discovery;
        // an empty map means no filter.
        if (deviceTypes.isEmpty() || (deviceTypes.containsKey(DeviceType.DLNA) && !Boolean.FALSE.equals(deviceTypes.get(DeviceType.DLNA)))) {
            startDlnaDiscovery();
        }
    }

    /**
     * Only the first call builds the manager. Later calls return the existing instance and ignore
     * all their arguments, including a different Context or filter. Null manufacturer and name are
     * replaced by a fixed default before construction.
     */
    private static CastManager createInstance(Context context, MediaEventListener itemListener, DeviceListener2 settingsListener, MediaStatusListener statusListener, ServerListener serverListener, String manufacturer, String name, Map<DeviceType, Boolean> deviceTypes) {
        if(instance == null) {
            if(manufacturer == null) {
                manufacturer = "Streambels";
            }

            if(name == null) {
                name = "Streambels";
            }

            instance = new CastManager(context, itemListener, settingsListener, statusListener, serverListener, manufacturer, name, deviceTypes);
        }
        return instance;
    }

    /**
     * Fails with NOT_INITIALIZED until a Builder's build() has run once.
     */
    public static CastManager getInstance() {
        if(instance != null) {
            return instance;
        } else {
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
        }
    }

    /**
     * Each call asks DiscoveryManager for a new discovery object for the stored Context and
     * overwrites the previous reference.
     */
    public void startDlnaDiscovery() {
        Logger.debug("fast DLNA discovery");
        dlnaDiscovery = DiscoveryManager.getInstance().createDiscovery(mContext);
    }

    public void start()
            throws ContextException {
        // A null handler is reported as NOT_INITIALIZED; only start, searchDeviceType and stop
        // make this check.
        if (connection != null) {
            ConnectionManager.getInstance().start(connection);
            return;
        }
        throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
    }

    public void searchDeviceType(DeviceType deviceType)
            throws ContextException {
        // The handler check comes first, so a missing handler reports NOT_INITIALIZED even when
        // deviceType is also null.
        if (connection != null) {
            if (deviceType == null) {
                throw new IllegalArgumentException("DeviceType is null.");
            }
            ConnectionManager.getInstance().searchDeviceType(connection, deviceType);
            return;
        }
        throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
    }

    public void stop() {
        if (connection != null) {
            ConnectionManager.getInstance().stop(connection);
            return;
        }
        throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
    }

    public void removeRegisteredDevice(String deviceName) {
        // Null and empty names are ignored without error.
        if (!TextUtils.isEmpty(deviceName)) {
            StoreFactory.getInstance().renameName(devices, deviceName);
        }
    }

    /**
     * Disconnects through the connection manager first, then clears the id from the store; neither
     * step checks the id.
     */
    public void removeDevice(String deviceId) {
        ConnectionManager.getInstance().disconnectDevice(connection, deviceId);
        StoreFactory.getInstance().clearName(devices, deviceId);
    }

    @Nullable
    public Device getDevice(String deviceId) {
        // Lookup order is the map getConnectedDevices copies, then the map getAvailableDevices
        // copies, then the handler, and the result is null when none knows the id. For example, an
        // id present only in the second map is returned without asking the handler.
        Device device = StoreFactory.getInstance().listEntries(devices).get(deviceId);
        if (device == null) {
            device = StoreFactory.getInstance().listEntriesCopy(devices).get(deviceId);
        }
        return device == null ? connection.getDevice(deviceId) : device;
    }

    public Map<String, Device> getConnectedDevices() {
        // Returns a fresh HashMap, so callers can add or remove entries without altering the
        // store's map; the Device objects themselves are shared.
        Map<String, Device> map = new HashMap<>();
        map.putAll(StoreFactory.getInstance().listEntries(devices));
        return map;
    }

    /**
     * Accepts only ManagedDevice renderers; null fails the instanceof check and is rejected as
     * INVALID_ARGUMENTS.
     */
    public void connectDevice(Device item)
            throws ContextException {
        Logger.info("ConnectDevice called");
        if (item instanceof ManagedDevice) {
            // Media servers go through connectMediaServer, so a ManagedDevice of type MEDIASERVER
            // is rejected here.
            if (item.getType() == DeviceType.MEDIASERVER) {
                throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Device given is a media server, renderer expected.");
            }
            StoreFactory.getInstance().addEntry(devices, (ManagedDevice) item);
            return;
        }
        throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Do not implement Device interface.");
    }

    /**
     * Null is rejected explicitly; non-ManagedDevice items are rejected like in connectDevice.
     */
    public void disconnectDevice(Device item) {
        Logger.info("DisconnectDevice called");
        if (item == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        } else if (item instanceof ManagedDevice) {
            // Hands the device to the store with a fixed index argument of 1, the same value
            // disconnectMediaServer passes.
            StoreFactory.getInstance().addEntryAt(devices, (ManagedDevice) item, 1);
        } else {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Do not implement Device interface.");
        }
    }

    /**
     * The reverse of connectDevice: only ManagedDevice items of type MEDIASERVER pass.
     */
    public void connectMediaServer(Device item)
            throws ContextException {
        if (!(item instanceof ManagedDevice)) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Do not implement Device interface.");
        } else if (item.getType() != DeviceType.MEDIASERVER) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Device given is not a DMS device.");
        } else {
            StoreFactory.getInstance().removeEntry(devices, (ManagedDevice) item);
        }
    }

    public void disconnectMediaServer(Device item) {
        // Unlike connectMediaServer, this method checks no type: any ManagedDevice is passed on,
        // and null fails the instanceof test.
        if (item instanceof ManagedDevice) {
            StoreFactory.getInstance().removeEntryAt(devices, (ManagedDevice) item, 1);
            return;
        }
        throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Do not implement Device interface.");
    }

    public Map<String, Device> getAvailableDevices() {
        Map<String, Device> map = new HashMap<>();
        // Copies the same way as getConnectedDevices, but from the store's other entry list.
        map.putAll(StoreFactory.getInstance().listEntriesCopy(devices));
        return map;
    }

    /**
     * Listeners are routed by type: DeviceListener2 and ServerListener go to the connection
     * manager with the handler, and MediaEventListener and MediaStatusListener go to the store.
     * The remove methods follow the same routing.
     */
    public void addConnectionListener(DeviceListener2 listener) {
        ConnectionManager.getInstance().addConnectionListener(connection, listener);
    }

    public void addDeviceListener(MediaEventListener dCLListener) {
        StoreFactory.getInstance().addItem(devices, dCLListener);
    }

    public void addDiscoveryListener(ServerListener listener) {
        ConnectionManager.getInstance().addDiscoveryListener(connection, listener);
    }

    public void addMediaListener(MediaStatusListener receiverStatusListener) {
        StoreFactory.getInstance().addSetting(devices, receiverStatusListener);
    }

    public void removeConnectionListener(DeviceListener2 listener) {
        ConnectionManager.getInstance().removeConnectionListener(connection, listener);
    }

    public void removeDeviceListener(MediaEventListener dCLListener) {
        StoreFactory.getInstance().removeItem(devices, dCLListener);
    }

    public void removeDiscoveryListener(ServerListener listener) {
        ConnectionManager.getInstance().removeDiscoveryListener(connection, listener);
    }

    public void removeMediaListener(MediaStatusListener receiverStatusListener) {
        StoreFactory.getInstance().removeSetting(devices, receiverStatusListener);
    }

    /**
     * All fields start null except deviceTypes, whose empty default means no type filter and so
     * starts DLNA discovery.
     */
    public static final class Builder {
        MediaEventListener deviceListener;
        DeviceListener2 connectionListener;
        ServerListener discoveryListener;
        MediaStatusListener mediaListener;
        Context mContext;
        String manufacturer;
        String name;
        Map<DeviceType, Boolean> deviceTypes = new HashMap<>();

        public Builder(Context context) {
            if (context == null) {
                throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS, "Context is null");
            }
            mContext = context;
        }

        /**
         * Maps the builder's fields onto createInstance's parameter order. If a manager already
         * exists, this builder's settings are ignored and that instance is returned.
         */
        public CastManager build() {
            return CastManager.createInstance(mContext, deviceListener, connectionListener, mediaListener, discoveryListener, manufacturer, name, deviceTypes);
        }
    }
}
