/*
 * Runs device discovery over Wi-Fi through the CastManager and tracks one connection listener and
 * a target device id. startDiscovery checks Wi-Fi, registers a main-thread discovery listener and
 * starts the CastManager after a short delay. It also arms a timer that calls stopDiscovery, which
 * unregisters the listener, stops the CastManager and reports the stop. Device lookups go through
 * the CastManager, except the LOCAL_DEVICE_ID key, which maps to the injected local device.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TargetedDiscoveryController implements DeviceManager {
    /**
     * Discovery starts 1 s after the call and the stop timer fires 7 s after it, so a scan runs
     * about 6 s unless it is stopped earlier.
     */
    private static final long INITIAL_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(7);


    private final AllConnectApplication application;
    private final CastManager upnpService;
    private final Device localDevice;

    private Timer stopTimer;
    private MainThreadDeviceListener discoveryListener;
    private MainThreadPlaybackListener connectionListener;
    private String targetDeviceId;

    @Inject
    public TargetedDiscoveryController(AllConnectApplication application, CastManager upnpService, LocalDevice localDevice) {
        this.application = application;
        this.upnpService = upnpService;
        this.localDevice = localDevice;
    }

    @Override
    public void startDiscovery(DeviceDiscovery listener) throws WifiException {
        // Any listener from an earlier run is unregistered before the checks, even when the checks
        // then throw.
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
        Logger.info("Starting discovery in %dms after Upnp Service is initialized", INITIAL_DELAY_MS);
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have
        // one; a start failure is only logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    upnpService.start();
                } catch (ContextException e) {
                    Logger.error("Start Discovery Failed, error=%s, message=%s", e.getErrorInfo(), e.getErrorMessage());
                }
            }
        }, INITIAL_DELAY_MS);
        // Reported at once, before the delayed start actually runs.
        discoveryListener.onDiscoveryStarted();

        // Restarting replaces the pending timeout, so only the latest call's 7 s deadline applies.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        stopTimer = new Timer("StopDiscovery");
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.warn("Force stopping discovery after %dms", DISCOVERY_TIMEOUT_MS);
                // Runs on the Timer's own thread, not the caller's.
                stopDiscovery();
            }
        }, DISCOVERY_TIMEOUT_MS);
    }

    @Override
    public void stopDiscovery() {
        // discoveryListener keeps its value after stopping, so a later startDiscovery unregisters
        // it again.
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
    public void setDeviceListener(DeviceConnectionListener listener) {
        if (connectionListener != null) {
            upnpService.removeDeviceListener(connectionListener);
        }
        connectionListener = new MainThreadPlaybackListener(listener);
        upnpService.addDeviceListener(connectionListener);
    }

    @Override
    public void removeListener(DeviceConnectionListener listener) {
        // Unregisters the listener object it is given, not a wrapper; connectionListener is left
        // unchanged.
        upnpService.removeDeviceListener(listener);
    }

    @Override
    @Nullable
    public Device findDevice(@NonNull String deviceId) {
        return deviceId.equals("LOCAL_DEVICE_ID") ? localDevice : upnpService.getDevice(deviceId);
    }

    @Override
    public void setTargetDeviceId(@Nullable String deviceId) {
        targetDeviceId = deviceId;
    }

    @Override
    @Nullable
    public Device getTargetDevice() {
        // Looked up on every call, so the result follows the CastManager's current device list; a
        // null or empty id gives null.
        return !TextUtils.isEmpty(targetDeviceId) ? upnpService.getDevice(targetDeviceId) : null;
    }
}
