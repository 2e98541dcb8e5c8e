/*
 * Central registry for discovered media devices. The AirPlay, Chromecast and UPnP discovery
 * managers report into it through the listener callbacks, and it keeps renderers and media servers
 * in two maps keyed by address, forwarding each change to registered listeners. A single instance
 * is built by create and later fetched by getInstance, which throws before create has run. Map
 * updates run under the handler's own lock, and each listener list is locked separately while it
 * is iterated. The reset methods start or enable discovery per type, while restartDiscovery stops
 * or disables each kind.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ConnectionHandler implements DeviceListener2, ServerListener {
    private final String TAG = this.getClass().getSimpleName();
    private static ConnectionHandler instance = null;

    /**
     * Renderers keyed by ManagedDevice.getAddress, guarded by the handler's monitor through
     * synchronized methods and blocks.
     */
    private Map<String, ManagedDevice> devices = new HashMap<String, ManagedDevice>();
    /**
     * Media servers are kept apart from renderers so that clearing one kind leaves the other; same
     * key and lock.
     */
    private Map<String, ManagedDevice> mediaServers = new HashMap<String, ManagedDevice>();

    /**
     * The synchronized wrapper makes single adds and removes atomic, but iteration still needs a
     * block on the list itself, which each loop here takes.
     */
    private List<DeviceListener2> deviceListeners = Collections.synchronizedList(new ArrayList<DeviceListener2>());
    private List<ServerListener> mediaServerListeners = Collections.synchronizedList(new ArrayList<ServerListener>());
    
    /**
     * Shared UPnP manager for renderers, media servers, FIRETV and ALLCONNECT_RECEIVER; each
     * manager field stays null when its types are disabled, and every method using one checks for
     * null first.
     */
    UpnpDeviceManager dlnaManager;
    ChromecastDiscoveryManager chromecastManager;
    AirPlayDiscovery airplayManager;

    Context mContext;    

    /**
     * A null context or null type map throws. An empty map enables every manager. A type mapped
     * to false is skipped, so {CHROMECAST: false} does not create the Chromecast manager. DLNA,
     * ALLCONNECT_RECEIVER and FIRETV share one UPnP manager, and MEDIASERVER alone creates none.
     */
    private ConnectionHandler(
            DeviceListener2 deviceListener, ServerListener mediaServerListener,
            Context context, Map<DeviceType, Boolean> supportedDeviceTypes) {

        if (context == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        if (supportedDeviceTypes == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }

        // Both lists start empty, so the initial listeners need no duplicate check.
        if (deviceListener != null) {
            synchronized (deviceListeners) {
                deviceListeners.add(deviceListener);
            }
        }
        if (mediaServerListener != null) {
            synchronized (mediaServerListeners) {
                mediaServerListeners.add(mediaServerListener);
            }
        }

        this.mContext = context;

        // A key mapped to null counts as enabled, since only Boolean.FALSE disables, while a key
        // absent from a non-empty map counts as disabled.
        if (supportedDeviceTypes.isEmpty() || (supportedDeviceTypes.containsKey(DeviceType.AIRPLAY) && !Boolean.FALSE.equals(supportedDeviceTypes.get(DeviceType.AIRPLAY)))) {
            this.airplayManager = new AirPlayDiscovery(mContext, this);
        }

        if (supportedDeviceTypes.isEmpty() || (supportedDeviceTypes.containsKey(DeviceType.CHROMECAST) && !Boolean.FALSE.equals(supportedDeviceTypes.get(DeviceType.CHROMECAST)))) {
            this.chromecastManager = new ChromecastDiscoveryManager(this, mContext);
        }

        if (supportedDeviceTypes.isEmpty() || (supportedDeviceTypes.containsKey(DeviceType.DLNA) && !Boolean.FALSE.equals(supportedDeviceTypes.get(DeviceType.DLNA)))
                || (supportedDeviceTypes.containsKey(DeviceType.ALLCONNECT_RECEIVER) && !Boolean.FALSE.equals(supportedDeviceTypes.get(DeviceType.ALLCONNECT_RECEIVER)))
                || (supportedDeviceTypes.containsKey(DeviceType.FIRETV) && !Boolean.FALSE.equals(supportedDeviceTypes.get(DeviceType.FIRETV)))) {
            this.dlnaManager = new UpnpDeviceManager(this, this);
        }
    }

    static {
        // Loading this class registers DeviceManagerBridge with ConnectionManager before any
        // handler is created.
        ConnectionManager.setInstance(new DeviceManagerBridge());
    }

    /**
     * The first call builds the singleton and later calls return it unchanged, ignoring all their
     * arguments, so listeners passed later must be added through addDeviceListener or
     * addMediaServerListener.
     */
    static ConnectionHandler create(DeviceListener2 deviceListener, ServerListener mediaServerListener,
                                    Context context, Map<DeviceType, Boolean> supportedDeviceTypes) {
        if (instance == null) {
            instance = new ConnectionHandler(deviceListener, mediaServerListener, context, supportedDeviceTypes);
        }
        return instance;
    }

    static ConnectionHandler getInstance() {
        if (instance == null) {
            throw new ContextRuntimeException(CastError.NOT_INITIALIZED);
        }
        return instance;
    }

    /**
     * Passed on as the Chromecast manager's app id; no effect when Chromecast is disabled.
     */
    void setChromecastName(String name) {
        if (this.chromecastManager != null) {
            this.chromecastManager.setAppId(name);
        }
    }

    /**
     * Only renderers are cleared; media servers stay.
     */
    synchronized void clearDevices() {
        devices.clear();
    }

    /**
     * Duplicates are detected with equals, so a listener registered twice is notified once; a null
     * listener throws.
     */
    void addDeviceListener(DeviceListener2 listener) {
        if (listener == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }

        synchronized(deviceListeners) {
            for (DeviceListener2 l : deviceListeners) {
                if (listener.equals(l)) {
                    return;
                }
            }
            deviceListeners.add(listener);
        }
    }

    void addMediaServerListener(ServerListener listener) {
        if (listener == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }

        synchronized(mediaServerListeners) {
            for (ServerListener l : mediaServerListeners) {
                if (listener.equals(l)) {
                    return;
                }
            }
            mediaServerListeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry only; null is ignored rather than rejected, unlike in the add
     * methods.
     */
    void removeDeviceListener(DeviceListener2 listener) {
        if (listener != null) {
            synchronized (deviceListeners) {
                Iterator<DeviceListener2> it = deviceListeners.iterator();
                while (it.hasNext()) {
                    if (listener.equals(it.next())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    void removeMediaServerListener(ServerListener listener) {
        if (listener != null) {
            synchronized (mediaServerListeners) {
                Iterator<ServerListener> it = mediaServerListeners.iterator();
                while (it.hasNext()) {
                    if (listener.equals(it.next())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears renderers, then starts or enables each discovery kind in turn; media servers are
     * neither cleared nor enabled here. A ContextException from resetFireTv skips resetAllConnect.
     */
    void resetAll() throws ContextException {
        this.clearDevices();
        resetAirplay();
        resetChromecast();
        resetDlna();
        resetFireTv();
        resetAllConnect();
    }

    void resetByType(DeviceType deviceType) throws ContextException {
        if (deviceType == null) {
            throw new IllegalArgumentException("DeviceType is null.");
        }

        // Only MEDIASERVER empties the server map; every other type empties the whole renderer
        // map, so resetByType(AIRPLAY) also drops Chromecast and DLNA renderers from it.
        if (deviceType == DeviceType.MEDIASERVER) {
            synchronized (this) {
                mediaServers.clear();
            }
        } else {
            clearDevices();
        }

        switch (deviceType) {
            case AIRPLAY:
                resetAirplay();
                break;
            case CHROMECAST:
                resetChromecast();
                break;
            case DLNA:
                resetDlna();
                break;
            case MEDIASERVER:
                resetMediaServer();
                break;
            case FIRETV:
                resetFireTv();
                break;
            case ALLCONNECT_RECEIVER:
                resetAllConnect();
                break;
            default:
                // Nothing to do
                break;
        }
    }

    /**
     * Starts Chromecast discovery, whereas the AirPlay counterpart restarts it.
     */
    void resetChromecast() {
        if (this.chromecastManager != null) {
            this.chromecastManager.startDiscovery();
        }
    }

    void stopChromecast() {
        if (this.chromecastManager != null) {
            this.chromecastManager.stopDiscovery();
        }
    }

    void resetAirplay() {
        if (this.airplayManager != null) {
            this.airplayManager.restartDiscovery();
        }
    }

    void stopAirplay() {
        if (this.airplayManager != null) {
            this.airplayManager.stopDiscovery();
        }
    }

    void resetDlna() {
        if (this.dlnaManager != null) {
            this.dlnaManager.enableRenderers();
        }
    }

    /**
     * Disables renderer discovery on the UPnP manager; resetDlna enables it again, and
     * restartDiscovery calls this one.
     */
    void initDlna() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.disableRenderers();
        }
    }

    void resetMediaServer() {
        if (this.dlnaManager != null) {
            this.dlnaManager.enableMediaServers();
        }
    }

    void initMediaServer() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.disableMediaServers();
        }
    }

    void resetFireTv() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.enableFireTv();
        }
    }

    void initFireTv() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.disableFireTv();
        }
    }

    void resetAllConnect() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.enableAllConnect();
        }
    }

    void initAllConnect() throws ContextException {
        if (this.dlnaManager != null) {
            this.dlnaManager.disableAllConnect();
        }
    }

    /**
     * Renderers are checked first, so an id present in both maps resolves to the renderer; an
     * unknown id yields null from the server map.
     */
    public synchronized Device getDevice(String deviceId) {
        if (devices.containsKey(deviceId)) {
            return devices.get(deviceId);
        }
        else {
            return mediaServers.get(deviceId);
        }
    }

    /**
     * Stops AirPlay and Chromecast discovery and disables all four UPnP categories; a failure in
     * one UPnP step is logged and the remaining categories are not disabled.
     */
    public void restartDiscovery() {
        stopAirplay();
        stopChromecast();
        try {
            initDlna();
            initMediaServer();
            initFireTv();
            initAllConnect();
        } catch (ContextException e) {
            Logger.error("Failed to initialize UPnP service, errorCode=%s,errorMsg=%s",
                    e.getErrorInfo(),e.getErrorMessage());
        }
    }

    @Override
    public synchronized void onDeviceAdded(Device device) {
        // A Device that is not a ManagedDevice throws ClassCastException here; null passes the
        // cast and is ignored below.
        ManagedDevice addedDevice = (ManagedDevice) device;

        if(addedDevice != null) {
            Logger.debug("discovered device:" + addedDevice.getDeviceName());
            Logger.debug("device ID:" + addedDevice.getAddress());

            // The key is the address, which is the wrapped BaseDevice ID, so a second report with
            // the same ID takes the else branch.
            if (!devices.containsKey(addedDevice.getAddress())) {
                Logger.debug("device ID:" + addedDevice.getAddress() + " insert to map");
                // Get the device which we got when it was connected. This way we'll pick
                // up more device details, such as the supported protocols
                Device connectedDevice = ConnectionManager2.getInstance().getConnectedDevices().get(device.getAddress());
                if (connectedDevice != null) {
                    addedDevice = (ManagedDevice) connectedDevice;
                }
                devices.put(addedDevice.getAddress(), addedDevice);
                // Listeners are called while both the handler lock and the list lock are held.
                synchronized (deviceListeners) {
                    for (DeviceListener2 listener : deviceListeners) {
                        if (listener != null) {
                            listener.onDeviceAdded(addedDevice);
                        }
                    }
                }
            }
            else {
                // The map entry is kept, and listeners only receive onDeviceRemoved.
                onDeviceRemoved(device);
            }
        }
    }

    @Override
    public synchronized void onServerAdded(Device device) {
        ManagedDevice addedDevice = (ManagedDevice) device;

        if (addedDevice != null) {
            Logger.debug("discovered media server:" + addedDevice.getDeviceName());
            if (!mediaServers.containsKey(addedDevice.getAddress())) {
                Device connectedMediaServer = ConnectionManager2.getInstance().getConnectedMediaServers().get(device.getAddress());
                if (connectedMediaServer != null) {
                    addedDevice = (ManagedDevice) connectedMediaServer;
                }
                mediaServers.put(addedDevice.getAddress(), addedDevice);
                synchronized (mediaServerListeners) {
                    for (ServerListener listener : mediaServerListeners) {
                        if (listener != null) {
                            listener.onServerAdded(addedDevice);
                        }
                    }
                }
            }
            else {
                // A known server that is reported again stays in the map; listeners hear a removal.
                notifyServerRemoved(device);
            }
        }
    }

    /**
     * Only notifies listeners: it neither locks the handler nor touches the map, and null is
     * forwarded as is.
     */
    @Override
    public void onDeviceRemoved(Device device) {
        ManagedDevice removedDevice = (ManagedDevice) device;
        synchronized(deviceListeners) {
            for (DeviceListener2 listener : deviceListeners) {
                if (listener != null) {
                    listener.onDeviceRemoved(removedDevice);
                }
            }
        }
    }

    /**
     * A known address is dropped from the renderer map and listeners get onDeviceUpdated; an
     * unknown address or null does nothing.
     */
    @Override
    public synchronized void onDeviceUpdated(Device device) {
        ManagedDevice removedDevice = (ManagedDevice) device;

        if(removedDevice != null) {
            Logger.info("Removed device:" + removedDevice.getDeviceName());

            if(devices.containsKey(removedDevice.getAddress())) {
                Logger.info("Device exists in list: removing device and calling callback");
                devices.remove(removedDevice.getAddress());
                synchronized (deviceListeners) {
                    for (DeviceListener2 listener : deviceListeners) {
                        if (listener != null) {
                            listener.onDeviceUpdated(removedDevice);
                        }
                    }
                }
            }
        }

    }

    /**
     * The map entry is removed first, and listeners are notified even when the device is null or
     * was never stored.
     */
    @Override
    public synchronized void onServerRemoved(Device device) {
        ManagedDevice removedDevice = (ManagedDevice) device;
        if (removedDevice != null) {
            mediaServers.remove(removedDevice.getAddress());
        }
        notifyServerRemoved(removedDevice);
    }

    /**
     * Shared by onServerRemoved and the repeated-address branch of onServerAdded.
     */
    private void notifyServerRemoved(Device removedDevice) {
        synchronized (mediaServerListeners) {
            for (ServerListener listener : mediaServerListeners) {
                if (listener != null) {
                    listener.onServerRemoved(removedDevice);
                }
            }
        }
    }
}
