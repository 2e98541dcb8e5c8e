/*
 * Runs DNS-SD discovery of AirPlay receivers and reports them to a DeviceListener2. startDiscovery
 * takes a Wi-Fi multicast lock and starts the embedded engine. Its onStart callback opens both
 * browses with this object as browse listener, each found service gets an AirPlayResolver, and
 * that resolver calls onDeviceResolved back here. stopDiscovery undoes all of this, and
 * restartDiscovery chains stop and start through a delayed RestartTask; the devices map is guarded
 * by this object's monitor.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.selrirex.allconnect.devicemanager.internal.dnssd.BrowseListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSD;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDEmbedded;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDException;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;

import java.util.HashMap;
import java.util.Map;

/**
 * Browses _airplay._tcp and _raop._tcp and resolves each hit. Results for the same address are
 * merged into one ManagedDevice in the devices map.
 */
final class AirPlayDiscovery implements DeviceResolvedListener, BrowseListener {
    /**
     * Keyed by ManagedDevice.getAddress(), and cleared on every start and every stop.
     */
    Map<String, ManagedDevice> devices = new HashMap<String, ManagedDevice>();
    private DeviceListener2 listener;
    private DNSSDService airPlayService;
    private DNSSDService raopService;
    private Context mContext;
    private BrowseListener browseListener; //Listener for the browse
    private WifiManager.MulticastLock multicastLock;
    /**
     * Set only in the engine's onStart callback and cleared by stopDiscovery; restartDiscovery
     * reads it to choose its delay.
     */
    private boolean started = false;
    private RestartTask restartTask;

    public AirPlayDiscovery(Context context, DeviceListener2 listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException((listener == null ? "DeviceDiscoveryListener is null. " : "") +
                    (context == null ? "Context is null. " : ""));
        }
        this.listener = listener;
        this.mContext = context;
        this.browseListener = this;
        Logger.debug("AirPlay Discovery Manager instantiated");
    }

    public synchronized void notifyDeviceFound(ManagedDevice device) {
        if (listener != null && device != null) {
            listener.onDeviceAdded(device);
        }
    }

    /**
     * Stops the device discovery of AirPlay devices
     */
    public void stopDiscovery() {
        if (airPlayService != null) {
            airPlayService.stop();
            airPlayService = null;
        }
        if (raopService != null) {
            raopService.stop();
            raopService = null;
        }
        DNSSDEmbedded.exit();
        releaseMulticastLock();
        synchronized (this) {
            devices.clear();
        }

        started = false;
        Logger.debug("Stoped Airplay Discovery");
    }

    /**
     * Cancelling the previous RestartTask leaves only the newest one live, so repeated calls give
     * one start. Handler() binds to the calling thread's Looper, so the caller needs one, and
     * startDiscovery later runs on that thread.
     */
    public void restartDiscovery() {
        // While running, it stops at once and starts again after 1000 ms; otherwise it only waits
        // 500 ms.
        if(started) {
            stopDiscovery();
            if(restartTask != null) restartTask.cancel();
            restartTask = new RestartTask();
            new Handler().postDelayed(restartTask, 1000);
        } else {
            if(restartTask != null) restartTask.cancel();
            restartTask = new RestartTask();
            new Handler().postDelayed(restartTask, 500);
        }
    }

    /**
     * Starts the device discovery of AirPlay devices
     */
    public void startDiscovery() {
        synchronized (this) {
            devices.clear();
        }

        // Releasing first means a second start does not leave an earlier lock held.
        releaseMulticastLock();
        acquireMulticastLock();

        DNSSDEmbedded.listeners.clear();
        DNSSDEmbedded.init(new DNSSDEmbedded.Listener() {

            @Override
            public void onStart() {
                Logger.debug("DNSSD onStart");
                started = true;
                try {
                    // Both browses share one try, so if the first throws, the second is never
                    // opened.
                    airPlayService = DNSSD.browse("_airplay._tcp", AirPlayDiscovery.this.browseListener);
                    raopService = DNSSD.browse("_raop._tcp", AirPlayDiscovery.this.browseListener);
                } catch (DNSSDException e) {
                    Logger.error("Error: " + e.getMessage());
                }
            }

            @Override
            public void onEnd() {
                Logger.debug("DNSSD onEnd");
                // An engine shutdown runs the full stop, clearing the map and releasing the lock.
                stopDiscovery();
            }

            @Override
            public void onError() {
                Logger.error("DNSSD onError");
            }
        });
    }

    @Override
    public void serviceFound(DNSSDService browser,
                             int flags,
                             int ifIndex,
                             String serviceName,
                             String regType,
                             String domain) {
        Logger.debug("serviceFound " + serviceName);
        // Results missing a name part are dropped unresolved.
        if (serviceName == null || regType == null || domain == null) {
            return;
        }

        AirPlayServiceInfo serviceInfo = new AirPlayServiceInfo(flags, ifIndex, serviceName, regType, domain);
        // The resolver starts resolving in its constructor and reports through onDeviceResolved;
        // nothing keeps a reference here.
        new AirPlayResolver(serviceInfo, this);
    }

    @Override
    public void serviceLost(DNSSDService browser,
                            int flags,
                            int ifIndex,
                            String serviceName,
                            String regType,
                            String domain) {
        if (serviceName == null) {
            throw new IllegalArgumentException("Invalid argument");
        }
        // Lost services are only logged; their entries stay in the map until the next start or
        // stop.
        Logger.debug("serviceLost " + serviceName);
    }

    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
        Logger.debug("Browselistener operationFailed");
    }

    @Override
    public synchronized void onDeviceResolved(AirPlayDevice airPlayDevice) {
        if (airPlayDevice == null) {
            throw new IllegalArgumentException("deviceInfo is null");
        }

        Logger.debug("Airplay Device Discovered " + airPlayDevice.getDeviceName() + " " + airPlayDevice.getInetAddress().getHostAddress() + ":" + airPlayDevice.getRaopPort() + ":" + airPlayDevice.getAirPlayPort());

        ManagedDevice newDevice = new ManagedDevice(DeviceType.AIRPLAY, airPlayDevice.getDeviceName(), airPlayDevice);
        if(!devices.containsKey(newDevice.getAddress())) {
            Logger.debug("device ID:" + newDevice.getAddress() + " insert to map");
            devices.put(newDevice.getAddress(), newDevice);
            notifyDeviceFound(newDevice);
        } else {
            // A known address updates the stored AirPlayDevice in place: a nonzero RAOP port is
            // copied, else a nonzero AirPlay port. For example, an _airplay hit with ports 7100/0
            // followed by a _raop hit with 0/5100 leaves one device with 7100/5100. The earlier
            // object's password flag is kept.
            AirPlayDevice oldAirplayDevice = (AirPlayDevice) devices.get(newDevice.getAddress()).getDevice();
            if(airPlayDevice.getRaopPort() != 0) {
                oldAirplayDevice.setRaopPort(airPlayDevice.getRaopPort());
            } else if(airPlayDevice.getAirPlayPort() != 0) {
                oldAirplayDevice.setAirPlayPort(airPlayDevice.getAirPlayPort());
            }

            ManagedDevice updatedDevice = new ManagedDevice(DeviceType.AIRPLAY, airPlayDevice.getDeviceName(), oldAirplayDevice);
            devices.put(newDevice.getAddress(), updatedDevice);
            // The merged device is announced again through onDeviceAdded, so listeners get one
            // call per resolved service.
            notifyDeviceFound(updatedDevice);
        }
    }

    private void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("MDNS");
        // Reference counted, so each acquire needs its own release; releaseMulticastLock drops the
        // lock after one release.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        Logger.debug("DNSSD Acquired Lock");
    }

    private void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            multicastLock = null;
            Logger.debug("DNSSD released Lock");
        }
    }


    class RestartTask implements Runnable {
        private volatile boolean isCancelled = false;
        public void cancel() { isCancelled = true; }

        @Override
        public void run() {
            // A cancelled task skips the start even when the Handler still runs it.
            if(!isCancelled) {
                startDiscovery();
            }
        }
    }
}
