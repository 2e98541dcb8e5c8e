/*
 * Turns jUPnP registry events into renderer and media server notifications for the two listeners
 * given to the constructor. Each enable method sets a per-kind flag, then starts a typed or
 * untyped search through the service held by UpnpHelper. If that service is not bound yet, it
 * queues a ServiceReadyCallback to retry. DeviceDiscoveryListener receives registry callbacks and
 * a replay of known devices, classifies each device by substrings of its type URN and the flags,
 * and wraps it in a ManagedDevice. Each disable method pauses the shared registry only when no
 * other kind is still enabled.
 */
package unnamed;

import android.os.Handler;
import android.widget.Toast;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <strong>Support UPnP devices</strong>
 * <p>
 * Found renderer devices are delivered to DeviceListener2
 * and media servers to ServerListener.
 * <ul>
 * <li>MEDIASERVER (non-renderer, e.g., NAS or computer)</li>
 * <li>DLNA (renderer)</li>
 * <li>FIRETV (renderer)</li>
 * <li>ALLCONNECT_RECEIVER (renderer)</li>
 * <li>ROKU (renderer)</li>
 * </ul>
 */
final class UpnpDeviceManager {

    final String TAG = getClass().getSimpleName();
    /**
     * One listener instance is added on every search and removed by pauseDiscovery, so all search
     * paths register and unregister the same object.
     */
    private DeviceDiscoveryListener discoveryListener = new DeviceDiscoveryListener();
    private DeviceListener2 deviceListener;
    private ServerListener serverListener;
    /**
     * These flags decide which device kinds addDevice and removeDevice report. Each enable method
     * sets its flag before its search call starts.
     */
    private boolean rendererEnabled = false;
    private boolean serverEnabled = false;
    private boolean fireTvEnabled = false;
    private boolean allConnectEnabled = false;
    private boolean pendingRestart = false;

    /**
     * Constructor.
     * Please note that neither listener may be null
     *
     * @param deviceListener Listener for renderer devices.
     * @param serverListener Listener for UPnP compatible Server devices (DLNA)
     *                       such as PCs, NAS etc.
     */
    UpnpDeviceManager(DeviceListener2 deviceListener, ServerListener serverListener) {
        // Both listeners are required up front. The callback methods below still check for null
        // before calling them.
        if (deviceListener == null || serverListener == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }
        this.deviceListener = deviceListener;
        this.serverListener = serverListener;
    }

    /**
     * Searches for devices of the given UPnP type. If the UPnP service is not yet available,
     * the search is run once the service is ready.
     */
    void searchForType(final String type) {
        final PlaybackSource service;
        // onServiceConnected holds this same lock while it drains the pending callbacks. Because
        // of that, checking for the service and queueing a retry cannot interleave with the drain.
        synchronized (UpnpHelper.requireInstance().getCallbackLock()) {
            try {
                // getUpnpService throws ContextException while no service is bound, and also
                // schedules a rebind. The connection that follows runs the queued callbacks.
                service = UpnpHelper.getUpnpService();
            }
            catch (ContextException e) {
                // The retry runs searchForType again with the same type. onServiceConnected sets
                // upnpService before it drains the queue, so the retry finds the service and does
                // not queue itself a second time.
                UpnpHelper.requireInstance().addPendingCallback(new UpnpDeviceManager.ServiceReadyCallback() {
                    @Override
                    public void onServiceReady() {
                        searchForType(type);
                    }
                });
                return;
            }
        }

        // pauseDiscovery leaves the registry paused, so a later search has to resume it.
        if (service.getRegistry().isPaused()) {
            service.getRegistry().resume();
        }

        // The replay loop passes every device the registry already holds through deviceAdded. This
        // way a kind enabled after those devices were found is still reported.
        service.getRegistry().addListener(discoveryListener);
        for (org.jupnp.model.meta.Device device : service.getRegistry().getDevices())
            discoveryListener.deviceAdded(device);

        // The search carries an ST header for the UDA device type built from the given name. For
        // example, enableRenderers passes MediaRenderer, so only devices of that type are asked to
        // answer.
        UDADeviceTypeHeader st = new UDADeviceTypeHeader(new UDADeviceType(type));
        ControlPoint cp = service.getControlPoint();
        cp.search(st);
    }

    /**
     * Searches for all UPnP devices. If the UPnP service is not yet available,
     * the search is run once the service is ready.
     */
    void discoverDevices() throws ContextException {
        final PlaybackSource service;
        // Same lock-and-queue pattern as searchForType, except that the queued retry runs
        // discoverDevices again.
        synchronized (UpnpHelper.requireInstance().getCallbackLock()) {
            try {
                service = UpnpHelper.getUpnpService();
            }
            catch (ContextException e) {
                UpnpHelper.requireInstance().addPendingCallback(new UpnpDeviceManager.ServiceReadyCallback() {
                    @Override
                    public void onServiceReady() {
                        // onServiceReady cannot throw a checked exception, so a failure of the
                        // retried discovery is only logged.
                        try {
                            discoverDevices();
                        }
                        catch (ContextException e) {
                            Logger.debug(e, "UPnP discovery failed");
                        }
                    }

                });
                return;
            }
        }

        if (service.getRegistry().isPaused()) {
            service.getRegistry().resume();
        }

        service.getRegistry().addListener(discoveryListener);
        for (org.jupnp.model.meta.Device device : service.getRegistry().getDevices())
            discoveryListener.deviceAdded(device);
        // A search with no argument asks every device to answer. The DIAL and receiver kinds need
        // this, because their type strings are not covered by the typed searches.
        UpnpHelper.getUpnpService().getControlPoint().search();
    }

    /**
     * Stops searching and pauses device discovery
     */
    void pauseDiscovery() throws ContextException {
        // The listener is removed before pausing, so no further registry events reach addDevice or
        // removeDevice. Both calls throw ContextException when no service is bound.
        UpnpHelper.getUpnpService().getRegistry().removeListener(discoveryListener);
        UpnpHelper.getUpnpService().getRegistry().pause();
    }

    /**
     * Enable discovery of UPnP renderer devices (DLNA)
     */
    void enableRenderers() {
        // The flag is set first so devices replayed during searchForType are reported.
        rendererEnabled = true;
        searchForType("MediaRenderer");
    }

    /**
     * Disable discovery of UPnP renderer devices (DLNA)
     */
    void disableRenderers() throws ContextException {
        // Pausing affects discovery for every device kind, so it is done only when no other kind
        // is enabled.
        if (!serverEnabled && !fireTvEnabled && !allConnectEnabled) {
            pauseDiscovery();
        }
        // The flag is cleared only after pauseDiscovery returns, so a ContextException from that
        // call leaves the flag set.
        rendererEnabled = false;
    }

    /**
     * Enable discovery of UPnP TV renderer devices (Amazon)
     */
    void enableFireTv() throws ContextException {
        // This runs an untyped search because these devices are matched by the DIAL type. Replayed
        // devices see the new flag.
        fireTvEnabled = true;
        discoverDevices();
    }

    /**
     * Disable discovery of UPnP TV renderer devices (Amazon)
     */
    void disableFireTv() throws ContextException {
        // Same rule as disableRenderers: discovery pauses only when the renderer, server and
        // receiver flags are all off.
        if (!rendererEnabled && !serverEnabled && !allConnectEnabled) {
            pauseDiscovery();
        }
        fireTvEnabled = false;
    }

    /**
     * Enable discovery of UPnP  renderer devices (AllConnect)
     */
    void enableAllConnect() throws ContextException {
        // Same ordering as the other enable methods: devices replayed during discoverDevices see
        // the new value of allConnectEnabled.
        allConnectEnabled = true;
        discoverDevices();
    }

    /**
     * Disable discovery of UPnP renderer devices (AllConnect)
     */
    void disableAllConnect() throws ContextException {
        // Pauses only when renderers, servers and FIRETV are all disabled. Otherwise the shared
        // registry keeps delivering events for them.
        if (!rendererEnabled && !serverEnabled && !fireTvEnabled) {
            pauseDiscovery();
        }
        allConnectEnabled = false;
    }


    /**
     * Enable discovery of UPnP media servers (DLNA)
     */
    void enableMediaServers() {
        // The flag is set before searchForType so that servers replayed from the registry are
        // reported.
        serverEnabled = true;
        searchForType("MediaServer");
    }

    /**
     * Disable discovery of UPnP media servers (DLNA)
     */
    void disableMediaServers() throws ContextException {
        // If pauseDiscovery throws, serverEnabled stays true, because it is cleared afterwards.
        if (!rendererEnabled && !fireTvEnabled && !allConnectEnabled) {
            pauseDiscovery();
        }
        serverEnabled = false;
    }

    /**
     * These four methods all synchronize on the manager. Listener calls coming from registry
     * threads and from the replay loops therefore never overlap.
     */
    public synchronized void onDeviceFound(ManagedDevice device) {
        if (deviceListener != null && device != null)
            deviceListener.onDeviceAdded(device);
    }

    public synchronized void onServerFound(ManagedDevice device) {
        if (serverListener != null && device != null)
            serverListener.onServerAdded(device);
    }

    /**
     * A removal reaches the listener as a new ManagedDevice built from the same fields, not as the
     * instance passed to onDeviceFound. A listener that tracks devices has to match it by its
     * contents.
     */
    public synchronized void onDeviceLost(ManagedDevice device) {
        if (deviceListener != null && device != null) {
            deviceListener.onDeviceRemoved(device);
        }
    }

    public synchronized void onServerLost(ManagedDevice device) {
        if (serverListener != null && device != null) {
            serverListener.onServerRemoved(device);
        }
    }

    /**
     * Listen for UPnP devices within network
     */
    public class DeviceDiscoveryListener extends DefaultRegistryListener {

        /**
         * Only the enclosing manager creates it. It reads the manager's flags and reports through
         * the manager's callback methods.
         */
        protected DeviceDiscoveryListener() {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        /**
         * Called when a device's description could not be completed. Devices with a DIAL type
         * string still go through deviceAdded, so the usual addDevice checks decide about them.
         */
        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
            Logger.info("Device discovery failed " + device.getIdentity().getUdn().getIdentifierString());
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:dial-multiscreen-org:device:dial:1")) {
                deviceAdded(device);
            } else {
                // A non-DIAL device whose manufacturer contains the vendor string is reported as
                // FIRETV directly, using its descriptor URL. This branch does not consult
                // fireTvEnabled.
                if (device.getIdentity() != null && device.getDetails() != null
                        && device.getDetails().getManufacturerDetails().getManufacturer() != null && device.getDetails().getManufacturerDetails().getManufacturer().contains("Amazon.com, Inc.")) {
                    if (device.getIdentity().getDescriptorURL() != null) {
                        onDeviceFound(new ManagedDevice(DeviceType.FIRETV,
                                device.getDetails().getFriendlyName(),
                                device.getDetails().getManufacturerDetails().getManufacturer(),
                                new CastDevice2(device, device.getIdentity().getDescriptorURL(), DeviceType.FIRETV)));
                    }
                } else {
                    // Any other failed device goes through the removal path, so a listener that
                    // already received it learns that it is gone.
                    deviceRemoved(device);
                }
            }
        }

        /**
         * An update is reported as another addition. Listeners can therefore get onDeviceAdded
         * several times for the same device and must tolerate duplicates.
         */
        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Called by the registry when a remote device is removed. It takes the same removal
            // path as a failed description.
            deviceRemoved(device);
        }

        /**
         * For local devices, only removal is overridden here.
         */
        @Override
        public void localDeviceRemoved(Registry registry, org.jupnp.model.meta.LocalDevice device) {
            deviceRemoved(device);
        }

        /**
         * This method is public so the replay loops in searchForType and discoverDevices can call
         * it. It reports the device itself and then each device returned by getEmbeddedDevices.
         */
        public void deviceAdded(org.jupnp.model.meta.Device<?, ?, ?> device) {
            addDevice(device);
            if (device != null && device.hasEmbeddedDevices()) {
                org.jupnp.model.meta.Device[] l = device.getEmbeddedDevices();
                // Embedded devices are not root devices, so every addDevice check that requires
                // isRoot skips them. Only the DIAL, ROKU and validation checks can match an
                // embedded device.
                for (org.jupnp.model.meta.Device tmp : l) {
                    addDevice(tmp);
                }
            }
        }

        /**
         * Mirrors deviceAdded, so embedded devices are removed together with their parent.
         */
        public void deviceRemoved(org.jupnp.model.meta.Device<?, ?, ?> device) {
            removeDevice(device);
            if (device != null && device.hasEmbeddedDevices()) {
                org.jupnp.model.meta.Device[] l = device.getEmbeddedDevices();
                for (org.jupnp.model.meta.Device tmp : l) {
                    removeDevice(tmp);
                }
            }
        }

        /**
         * Runs seven independent if-checks on the type URN instead of an else-if chain. A type
         * string that contains more than one pattern is therefore reported once per matching
         * check.
         */
        private void addDevice(org.jupnp.model.meta.Device<?, ?, ?> device) {
            Logger.info("Device discovered and added " + device.getType().toString() + " name: " + device.getDisplayString());
            // Matching uses contains, so any version suffix passes. For example,
            // urn:schemas-upnp-org:device:MediaRenderer:1 matches this pattern. The custom
            // renderer type checked further down does not, because the text after "device:"
            // differs.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer") && device.isRoot() && rendererEnabled) {
                // When there is no manufacturer, the ManagedDevice constructor without one is used.
                if (device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null) {
                    onDeviceFound(new ManagedDevice(DeviceType.DLNA, device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), new DlnaDevice(device)));
                } else {
                    onDeviceFound(new ManagedDevice(DeviceType.DLNA, device.getDetails().getFriendlyName(), new DlnaDevice(device)));
                }
            }
            // Servers go to serverListener through onServerFound and require serverEnabled. The
            // choice between the manufacturer and no-manufacturer constructors follows the
            // renderer branch.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer") && device.isRoot() && serverEnabled) {

                if (device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null) {
                    onServerFound(new ManagedDevice(DeviceType.MEDIASERVER, device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), new DlnaDevice(device)));
                } else {
                    onServerFound(new ManagedDevice(DeviceType.MEDIASERVER, device.getDetails().getFriendlyName(), new DlnaDevice(device)));
                }
            }
            // A DIAL device is reported only when its manufacturer contains the shorter vendor
            // string and fireTvEnabled is set. isRoot is not required.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:dial-multiscreen-org:device:dial:1")) {
                if (device != null && device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null && device.getDetails().getManufacturerDetails().getManufacturer().contains("Amazon") && fireTvEnabled) {
                    // The cast assumes a remote device. Its descriptor URL becomes the CastDevice2
                    // address, and a device with no descriptor URL is skipped.
                    RemoteDevice remoteDevice = (RemoteDevice) device;
                    if (remoteDevice.getIdentity().getDescriptorURL() != null) {
                        onDeviceFound(new ManagedDevice(DeviceType.FIRETV,
                                device.getDetails().getFriendlyName(),
                                device.getDetails().getManufacturerDetails().getManufacturer(),
                                new CastDevice2(device, remoteDevice.getIdentity().getDescriptorURL(), DeviceType.FIRETV)));
                    }
                }
            }
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:SelrirexMediaRenderer") && device.isRoot() && allConnectEnabled) {
                // The descriptor URL is copied into a new URL from its string form. A
                // MalformedURLException is logged and the device is not reported.
                if (device.getIdentity() != null && ((RemoteDevice) device).getIdentity().getDescriptorURL() != null) {
                    try {
                        onDeviceFound(new ManagedDevice(DeviceType.ALLCONNECT_RECEIVER,
                                device.getDetails().getFriendlyName(),
                                new CastDevice2(device, new URL(((RemoteDevice) device).getIdentity().getDescriptorURL().toString()), DeviceType.ALLCONNECT_RECEIVER)));
                    } catch (MalformedURLException e) {
                        Logger.error("Error: " + "" + e.getMessage());

                    }
                }
            }
            // This receiver type passes the descriptor URL unchanged. Like the custom renderer
            // branch above, it leaves out the manufacturer.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:AllConnectReceiver") && device.isRoot() && allConnectEnabled) {
                RemoteDevice remoteDevice = (RemoteDevice) device;
                if (remoteDevice.getIdentity().getDescriptorURL() != null) {
                    onDeviceFound(new ManagedDevice(DeviceType.ALLCONNECT_RECEIVER,
                            device.getDetails().getFriendlyName(),
                            new CastDevice2(device, remoteDevice.getIdentity().getDescriptorURL(), DeviceType.ALLCONNECT_RECEIVER)));
                }
            }
            // The ROKU player type is reported without checking any enable flag and without
            // requiring a root device.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:roku-com:device:player:1")) {
                // The instanceof check guards the cast, because only a remote identity carries a
                // descriptor URL.
                if (device != null && device.getIdentity() != null && device.getIdentity() instanceof RemoteDeviceIdentity) {
                    RemoteDeviceIdentity address = (RemoteDeviceIdentity) device.getIdentity();
                    if (address != null && address.getDescriptorURL() != null && address.getDescriptorURL().getHost() != null) {
                        String rokuTarget = address.getDescriptorURL().getHost();
                        try {
                            onDeviceFound(new ManagedDevice(
                                    DeviceType.ROKU,
                                    device.getDetails().getFriendlyName(),
                                    new CastDevice2(device, new URL("http", rokuTarget, 8060, ""), DeviceType.ROKU)));
                        } catch (MalformedURLException ex) {
                            Logger.info("Couldn't create ROKU Device");
                        }
                    }
                }
            }
            // Matching the validation marker triggers only a log line and a toast. This check
            // itself reports nothing to the listeners.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("SelrirexAllConnectSDKValidation")) {
                Logger.info("*** YOU ARE USING ALL CONNECT SDK! ***");
                // The toast is posted to the main looper of the context held by CastManager.
                // Registry callbacks arrive on other threads, and a Toast needs a Looper thread.
                Handler h = new Handler(CastManager.getInstance().mContext.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CastManager.getInstance().mContext, "You are using AllConnect SDK", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Uses the same type patterns and flags as addDevice, so a kind that was disabled after
         * discovery produces no removal event. No branch here matches the ROKU player type, so
         * those devices never produce a removal event.
         */
        private void removeDevice(org.jupnp.model.meta.Device<?, ?, ?> device) {
            Logger.info("device removed");
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer") && device.isRoot() && rendererEnabled) {
                if (device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null) {
                    onDeviceLost(new ManagedDevice(DeviceType.DLNA, device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), new DlnaDevice(device)));
                } else {
                    onDeviceLost(new ManagedDevice(DeviceType.DLNA, device.getDetails().getFriendlyName(), new DlnaDevice(device)));
                }


            }

            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer") && device.isRoot() && serverEnabled) {
                if (device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null) {
                    onServerLost(new ManagedDevice(DeviceType.MEDIASERVER, device.getDetails().getFriendlyName(), device.getDetails().getManufacturerDetails().getManufacturer(), new DlnaDevice(device)));
                } else {
                    onServerLost(new ManagedDevice(DeviceType.MEDIASERVER, device.getDetails().getFriendlyName(), new DlnaDevice(device)));
                }
            }
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:dial-multiscreen-org:device:dial:1")) {
                // This check needs the longer manufacturer string also checked in
                // remoteDeviceDiscoveryFailed, not the shorter one used in addDevice. It also
                // requires fireTvEnabled.
                if (device != null && device.getIdentity() != null && device.getDetails() != null && device.getDetails().getManufacturerDetails().getManufacturer() != null && device.getDetails().getManufacturerDetails().getManufacturer().contains("Amazon.com, Inc.") && fireTvEnabled) {
                    onDeviceLost(new ManagedDevice(DeviceType.FIRETV,
                            device.getDetails().getFriendlyName(),
                            device.getDetails().getManufacturerDetails().getManufacturer(),
                            new CastDevice2(device, null, DeviceType.FIRETV)));
                }
            }
            // A loss is reported without a descriptor URL, so CastDevice2 receives null here and
            // in the next branch.
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:SelrirexMediaRenderer") && device.isRoot() && allConnectEnabled) {

                onDeviceLost(new ManagedDevice(DeviceType.ALLCONNECT_RECEIVER,
                        device.getDetails().getFriendlyName(),
                        new CastDevice2(device, null, DeviceType.ALLCONNECT_RECEIVER)));
            }
            if (device != null && device.getType() != null && device.getType().toString() != null
                    && device.getType().toString().contains("urn:schemas-upnp-org:device:AllConnectReceiver") && device.isRoot() && allConnectEnabled) {
                onDeviceLost(new ManagedDevice(DeviceType.ALLCONNECT_RECEIVER,
                        device.getDetails().getFriendlyName(),
                        new CastDevice2(device, null, DeviceType.ALLCONNECT_RECEIVER)));
            }
        }
    }

    /**
     * Queued through UpnpHelper.addPendingCallback. It runs inside onServiceConnected, with the
     * callback lock held, once the service binder arrives.
     */
    public interface ServiceReadyCallback {
        void onServiceReady();
    }
}
