/*
 * Keeps the list of discovered cast targets for a MediaPanel and connects to the one the user
 * picks. Attaching re-adds the local device, re-shows every known device and starts a discovery
 * scan if one is due. discoveryListener fills the address-keyed devices map, while
 * connectionListener reports connect progress. Once a connection completes, onConnected moves the
 * pending stream token or starts the pending MediaInfo on that device. Every view update goes
 * through getView and is dropped when no view is attached.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.SystemClock;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DevicesPresenter extends BasePresenter {


    /**
     * All discovery, connection and device lookups in this class go through this service.
     */
    private final FileSystemBridge deviceService;
    private final StreamManager streamManager;

    /**
     * On attach, discovery runs only when the last one started more than two minutes ago, unless
     * the caller forces it.
     */
    private static final long MAX_DISCOVERY_AGE = TimeUnit.MINUTES.toMillis(2);
    /**
     * Any new discovery, forced or not, is skipped if the previous one started less than one
     * second ago.
     */
    private static final long MIN_DISCOVERY_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    /**
     * Holds the elapsedRealtime of the last discovery start. It stays 0 until a discovery starts,
     * so the first check measures from boot and normally counts as stale.
     */
    private long lastDiscoveryTime;

    /**
     * Holds known devices keyed by address, including the local device under LOCAL_DEVICE_ID,
     * which showDevice never draws.
     */
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, UrlFetcher> players = new HashMap<>();

    private final EventBus analytics;

    private final DeviceDiscovery discoveryListener = new DeviceDiscovery() {
        @Override
        public void onDiscoveryStarted() {
            notifyScanStarted();
        }

        @Override
        public void onDiscoveryStopped() {
            notifyScanFinished();
        }

        @Override
        public void onDeviceAdded(Device device) {
            Logger.debug("DevicesPresenter.onDeviceDiscovered(name: %s, type: %s)", device.getDeviceName(), device.getType());
            // A repeat announcement for an address already in the map is only logged, so the view
            // gets one row per address until that entry is removed or the map is cleared.
            if (devices.containsKey(device.getAddress())) {
                Logger.debug("Device %s already discovered.", device.getDeviceName());
                return;
            }

            devices.put(device.getAddress(), device);
            showDevice(device);
        }

        @Override
        public void onDeviceUpdated(Device device) {

        }

        @Override
        public void onDeviceRemoved(Device device) {
            // Only the map entry is removed; no view call is made here, so the change shows on the
            // next restore or refresh.
            devices.remove(device.getAddress());
        }
    };

    private final DeviceConnectionListener connectionListener = new DeviceConnectionListener() {
        @Override
        public void onDeviceConnected(Device device) {
            notifyConnecting(device.getDeviceName(), device.getAddress());
        }

        @Override
        public void onMediaCompleted(Device device) {
            // Completion counts as connected: onConnected shows the device and moves or starts the
            // pending media, and then this listener is handed to open.
            onConnected(device.getDeviceName(), device.getAddress());
            deviceService.open(this);
        }

        @Override
        public void onMediaProgress(Device device, int progress) {

        }

        @Override
        public void onMediaError(Device device, ContextException errorInfo) {
            // An authentication failure is reported with the device address through setFooter; any
            // other error clears the view's items.
            if(errorInfo.getErrorInfo() == CastError.AUTHENTICATION_REQUIRED) {
                notifyAuthRequired(device.getAddress());
            } else {
                notifyFailed();
            }
        }
    };

    /**
     * Holds the pending media for the connect flow. token is set by playWithToken and mediaInfo by
     * playWithMedia; onConnected prefers the token when both are set.
     */
    private StreamToken token = null;
    private MediaInfo mediaInfo = null;
    /**
     * Set by both discovery error handlers and cleared on attach and detach; isAuthRequired
     * returns it.
     */
    private boolean hasError = false;

    @Override
    public void onDetach(Object view) {
        onDetach((MediaPanel) view);
    }

    /**
     * Both untyped callbacks cast to MediaPanel, so attaching any other view type throws
     * ClassCastException.
     */
    @Override
    protected void onAttach(Object view) {
        onAttach((MediaPanel) view);
    }

    @Inject
    public DevicesPresenter(FileSystemBridge fs, StreamManager streamManager, EventBus analytics) {
        this.deviceService = fs;
        this.streamManager = streamManager;
        this.analytics = analytics;
    }

    /**
     * A device counts as streamable when the stream manager reports an active audio or image
     * stream for its address; video streams are not checked.
     */
    private boolean canStream(String address) {
        StreamToken audio = StreamToken.fromDeviceId(address, MediaType2.AUDIO);
        StreamToken image = StreamToken.fromDeviceId(address, MediaType2.IMAGE);

        return streamManager.isStreaming(audio) || streamManager.isStreaming(image);
    }

    public void playWithToken(ChangeDeviceActivity view, StreamToken token, String uniqueId) {
        // The token is stored after attaching and read when a later connection completes in
        // onConnected.
        super.attach(view, uniqueId);
        this.token = token;
    }

    public void playWithMedia(ChangeDeviceActivity view, MediaInfo mediaInfo, String uniqueId) {
        super.attach(view, uniqueId);
        this.mediaInfo = mediaInfo;
    }

    protected void onAttach(MediaPanel view) {
        super.onAttach(view);

        // Each attach clears the error flag, redraws the cached devices and runs a discovery only
        // if the last one is stale.
        hasError = false;
        restoreLocalDevice();
        discover(false);
    }

    public void onDetach(MediaPanel view) {
        hasError = false;

        // Flushes the device service and stops every player before the parent detach runs.
        deviceService.flush();

        for (UrlFetcher player : players.values()) {
            player.stop();
        }

        super.onDetach(view);
    }

    public void restoreLocalDevice() {
        // The local device is added once and kept. showDevice filters it out, so only discovered
        // devices are drawn.
        if(!devices.containsKey("LOCAL_DEVICE_ID")) {
            devices.put("LOCAL_DEVICE_ID", new LocalDevice());
        }

        for (Device device : devices.values()) {
            showDevice(device);
        }
    }

    public void discover(boolean force) {
        boolean stale = isDiscoveryStale();
        // Example: with the last start at 10,000 ms, a forced call at 10,600 ms is still throttled
        // (600 < 1,000). An unforced call at 130,001 ms runs, because 120,001 exceeds the 120,000
        // ms age.
        if(force || stale) {
            try {
                if(!isDiscoveryThrottled()) {
                    // The timestamp is taken before write, so a write that throws still counts
                    // toward both the throttle and the age.
                    lastDiscoveryTime = SystemClock.elapsedRealtime();
                    
                    Logger.debug("start new discovery...");
                    deviceService.write(discoveryListener);
                }
            } catch (ContextException e) {
                handleConnectError(e);
            } catch (WifiException e) {
                handleStreamError(e);
            }
        }
    }

    private void handleStreamError(WifiException error) {
        hasError = true;
        MediaPanel view = (MediaPanel) getView();
        if (view != null) {
            view.showPlaylist(error);
        }
    }

    public void connectDevice(String address) {
        analytics.post(new AnalyticsEvent("track_switch_device", "action_connect", "deviceId=" + address));
        // A request for the root path is ignored. A directory entry connects at once under the
        // name readLink gives, and a file that does not exist is reported through setHeader.
        // Anything else opens a connection whose progress arrives through connectionListener.
        if(!address.equals(deviceService.getRootPath())) {
            if (deviceService.isDirectory(address)) {
                onConnected(deviceService.readLink(address), address);

            } else if (deviceService.isFile(address) && !deviceService.exists(address)) {
                notifyConnectRequired(address);

            } else {
                try {
                    deviceService.openAt(address, connectionListener);

                } catch (AppException error) {
                    notifyFailed();
                }
            }
        }
    }

    private void notifyConnecting(String label, String deviceId) {
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.showArtist(label, deviceId);
        }
    }

    private void notifyFailed() {
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.clearItems();
        }
    }

    private void onConnected(String deviceName, final String deviceId) {
        analytics.post(new AnalyticsEvent("track_switch_device_connected", "action_connected", "deviceName=" + deviceName));

        MediaPanel view = (MediaPanel) getView();
        // Without a view, nothing past the analytics post happens, so the pending token or media
        // is not moved.
        if (view != null) {
            view.showAlbum(deviceName, deviceId);

            if (token != null) {
                Logger.debug("oldToken=%s", token);

                try {
                    // switchDevice moves the existing stream to deviceId, and a null result shows
                    // nothing. A MessageException is shown as it is, while the other two failures
                    // become MessageExceptions with their own string resources.
                    StreamToken newToken = streamManager.switchDevice(token, deviceId);
                    if (newToken != null) {
                        view.showMessage(deviceId);
                    }

                } catch (MessageException e) {
                    Logger.warn(e.toString());
                    showError(e);

                } catch (AppException e) {
                    Logger.warn(e.toString());
                    MessageException m = new MessageException("Device not connected", R.string.device_disconnected);
                    showError(m);

                } catch (IllegalArgumentException e) {
                    Logger.warn(e.toString());
                    MessageException m = new MessageException("Load media failed", R.string.load_fail_media);
                    showError(m);
                }

            } else if (mediaInfo != null) {
                try {
                    streamManager.startStream(deviceId, mediaInfo);
                    view.showMessage(deviceId);

                } catch (AppException e) {
                    view.clearItems();
                }
            }
        }
    }

    private void showError(MessageException error) {
        MediaPanel view = (MediaPanel) getView();
        if (view != null) {
            view.showError(error);
        }
    }

    private boolean isDiscoveryThrottled() {
        Logger.debug("interval=" + Long.toString(SystemClock.elapsedRealtime() - lastDiscoveryTime));
        Logger.debug("MIN_INTERVAL_DISCOVERY=" + Long.toString(MIN_DISCOVERY_INTERVAL));
        boolean throttled = (SystemClock.elapsedRealtime() - lastDiscoveryTime) < MIN_DISCOVERY_INTERVAL;
        return throttled;
    }

    private boolean isDiscoveryStale() {
        boolean stale = (SystemClock.elapsedRealtime() - lastDiscoveryTime) > MAX_DISCOVERY_AGE;
        return stale;
    }

    private void notifyScanStarted() {
        MediaPanel view = (MediaPanel) getView();
        if (view != null) {
            view.showProgress();
        }
    }

    private void notifyScanFinished() {
        MediaPanel view = (MediaPanel) getView();
        if (view != null) {
            view.hideProgress();
        }
    }

    private void showDevice(Device device) {
        MediaPanel view = (MediaPanel) getView();
        // The local device is never drawn. Each other device gets an icon by type and a flag
        // telling whether canStream holds for its address.
        if(view != null && !"LOCAL_DEVICE_ID".equals(device.getAddress())) {
            int icon = ImageHelper.getServiceIconRes(device.getType());
            view.showThumbnail(device.getDeviceName(), icon, device.getAddress(), canStream(device.getAddress()));
        }
    }

    private void handleConnectError(ContextException error) {
        hasError = true;
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.showItem(error);
        }
    }

    public void refresh() {
        // Builds a new map instead of removing entries while iterating keySet. Only devices with
        // an active audio or image stream survive, which can drop the local device until
        // restoreLocalDevice adds it back.
        Map<String, Device> fresh = new HashMap<>();

        Set<String> addresses = devices.keySet();
        for(String address : addresses) {
            Device device = devices.get(address);

            if(canStream(address)) {
                fresh.put(address, device);
            }
        }

        devices.clear();
        devices.putAll(fresh);

        for(Device device : devices.values()) {
            showDevice(device);
        }
    }

    public void clear() {
        // Only the map is emptied and no view call is made; the local device returns on the next
        // restoreLocalDevice.
        devices.clear();
    }

    public void disconnectDevice(String address) {
        deviceService.delete(address);
    }

    private void notifyConnectRequired(String address) {
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.setHeader(address);
        }
    }

    private void notifyAuthRequired(String address) {
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.setFooter(address);
        }
    }

    public void connectWithName(String name, String address) {
        try {
            // notifyConnected runs as soon as copyTo returns without an AppException, without
            // waiting for a connectionListener callback.
            deviceService.copyTo(name, address, connectionListener);
            notifyConnected(name, address);

        } catch (AppException error) {
            notifyFailed();
        }
    }

    private void notifyConnected(String label, String deviceId) {
        MediaPanel view = (MediaPanel) getView();
        if(view != null) {
            view.showGenre(label, deviceId);
        }
    }

    /**
     * Returns true after either discovery error handler has run since the last attach or detach.
     * An authentication failure reported through connectionListener does not set it.
     */
    public boolean isAuthRequired() {
        return hasError;
    }

}
