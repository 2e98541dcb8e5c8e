/*
 * Adapts device discovery and connection to the FileSystemBridge interface, where each path
 * argument is a device id. write starts discovery under a main-thread listener, with a timer that
 * calls flush. openAt and copyTo connect a device under a single main-thread connection listener.
 * The query methods read a device's name, connection state, readiness or the password flag. The
 * LOCAL_DEVICE_ID key resolves to the injected local device in findDevice and counts as connected
 * in isDirectory.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrirex.allconnect.android.AllConnectApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class WifiDeviceManager implements FileSystemBridge {
    /**
     * Discovery is force-stopped 15 s after write, and it starts with no delay.
     */
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    private final AllConnectApplication application;
    private final CastManager upnpService;
    private final Device localDevice;

    private final String deviceId;
    private Timer stopTimer;
    private MainThreadDeviceListener discoveryListener;
    private MainThreadPlaybackListener connectionListener;
    /**
     * Set by copyTo and never cleared; exists returns it for any path.
     */
    private boolean passwordSet = false;

    @Inject
    public WifiDeviceManager(AllConnectApplication application, CastManager upnpService, LocalDevice localDevice, String deviceId) {
        this.application = application;
        this.upnpService = upnpService;
        this.localDevice = localDevice;
        this.deviceId = deviceId;
    }

    @Override
    public void write(DeviceDiscovery listener) throws WifiException, ContextException {
        if (discoveryListener != null) {
            upnpService.removeConnectionListener(discoveryListener);
        }

        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            throw new WifiException(WifiException.Reason.WIFI_NOT_ENABLED);
        }

        ConnectivityManager connectionManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isConnected()) {
            throw new WifiException(WifiException.Reason.WIFI_NOT_CONNECTED);
        }

        discoveryListener = new MainThreadDeviceListener(listener);
        upnpService.addConnectionListener(discoveryListener);
        Logger.info("Starting discovery");
        // Started directly, so a ContextException propagates; in that case the listener stays
        // registered, but neither onDiscoveryStarted nor the timer runs.
        upnpService.start();
        discoveryListener.onDiscoveryStarted();

        if (stopTimer != null) {
            stopTimer.cancel();
        }
        stopTimer = new Timer("StopDiscovery");
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.warn("Force stopping discovery after %dms", DISCOVERY_TIMEOUT_MS);
                // Runs on the Timer's own thread.
                flush();
            }
        }, DISCOVERY_TIMEOUT_MS);
    }

    @Override
    public void flush() {
        upnpService.removeConnectionListener(discoveryListener);
        upnpService.stop();
        if (discoveryListener != null) {
            discoveryListener.onDiscoveryStopped();
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
    }

    @Override
    public void open(DeviceConnectionListener listener) {
        // Removes both the given listener and the current wrapper, leaving no connection listener
        // held.
        upnpService.removeDeviceListener(listener);
        if (connectionListener != null) {
            upnpService.removeDeviceListener(connectionListener);
            connectionListener = null;
        }
    }

    @Override
    public void openAt(String path, DeviceConnectionListener listener) throws AppException {
        if (connectionListener != null) {
            upnpService.removeDeviceListener(connectionListener);
        }
        // The new wrapper is registered before the lookup, so it stays registered even when the id
        // is unknown and AppException is thrown.
        connectionListener = new MainThreadPlaybackListener(listener);
        upnpService.addDeviceListener(connectionListener);
        Device device = findDevice(path);
        if (device == null) {
            throw new AppException(CastError.NOT_INITIALIZED.getErrorMessage());
        } else if (!device.isConnected()) {
            // onDeviceConnected precedes the connect request, and a ContextException is passed to
            // onMediaError rather than thrown. An already connected device gets onMediaCompleted.
            connectionListener.onDeviceConnected(device);
            try {
                upnpService.connectDevice(device);
            } catch (ContextException e) {
                connectionListener.onMediaError(device, e);
            }
        } else {
            connectionListener.onMediaCompleted(device);
        }
    }

    @Nullable
    public Device findDevice(@NonNull String deviceId) {
        return deviceId.equals("LOCAL_DEVICE_ID") ? localDevice : upnpService.getDevice(deviceId);
    }

    @Override
    @Nullable
    public String readLink(String path) {
        // Looks up through the CastManager, not findDevice, so the local device key is not mapped
        // here.
        Device device = upnpService.getDevice(path);
        return device == null ? null : device.getDeviceName();
    }

    @Override
    @Nullable
    public boolean isDirectory(String path) {
        Device device = upnpService.getDevice(path);
        // For example, LOCAL_DEVICE_ID gives true whatever the CastManager holds, while any other
        // id needs a known, connected device.
        return path.equals("LOCAL_DEVICE_ID") || (device != null && device.isConnected());
    }

    @Override
    public boolean isFile(String path) {
        Device device = upnpService.getDevice(path);
        return device != null && device.isReady();
    }

    @Override
    public void copyTo(String path, String password, DeviceConnectionListener listener) throws AppException {
        // Uses getDevice, not findDevice; an unknown id leaves the password and the flag untouched
        // and connects nothing.
        Device device = upnpService.getDevice(path);
        if (device != null) {
            device.setPassword(password);
            passwordSet = true;
            openAt(path, listener);
        }
    }

    @Override
    public boolean exists(String path) {
        return passwordSet;
    }

    @Override
    @NonNull
    public String getRootPath() {
        return deviceId;
    }

    @Override
    public void delete(String path) {
        Device device = findDevice(path);
        // The local device is never disconnected, and unknown ids are ignored.
        if (device != null && !device.equals(localDevice)) {
            upnpService.disconnectDevice(device);
        }
    }
}
