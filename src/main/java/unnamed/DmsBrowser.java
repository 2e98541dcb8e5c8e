/*
 * Browses a media server device, found by a fixed id, and serves its content to a browse screen.
 * onStatusChanged must run first. It resolves the device through the CastManager and connects it
 * if needed. Through DeviceCallbacks it then records the device in mediaServerDevice, which the
 * root load, the title search and getName read. refresh drops the registered listener, and cancel
 * also disconnects the device.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Comparator;

import javax.inject.Inject;

public class DmsBrowser implements ContentSource {
    private final String deviceId;
    private final CastManager upnpService;
    private final MediaManager browserFactory;

    /**
     * Null until DeviceCallbacks.onItemLoaded runs, so root loads and searches before then pass
     * null on to MediaManager.
     */
    private Device mediaServerDevice;
    /**
     * Listener registered with the CastManager while a connection is pending; null after refresh.
     */
    private TargetDeviceListener mediaServerListener;

    @Inject
    public DmsBrowser(CastManager upnpService, MediaManager browserFactory, String deviceId) {
        this.browserFactory = browserFactory;
        this.upnpService = upnpService;
        this.deviceId = deviceId;
    }

    @Override
    public void load(LoadCallback loadCallback, Comparator<Object> comparator, DirectoryInfo dirInfo) throws ContextException {
        DirectoryLoader loader = new DirectoryLoader(loadCallback, comparator);
        browserFactory.browseDirectory(loader, dirInfo, false);
    }

    @Override
    public void load(LoadCallback loadCallback, Comparator<Object> comparator) throws ContextException {
        DirectoryLoader loader = new DirectoryLoader(loadCallback, comparator);
        browserFactory.browseRoot(loader, mediaServerDevice, false);
    }

    @Override
    public void createDirectory(MediaListener listener, String searchKey) throws ContextException {
        // Wraps the caller's listener so that only items whose lower-cased title contains
        // searchKey, used as given, are forwarded; browse errors are dropped.
        MediaListener filteredListener = new MediaListener() {
            @Override
            public void onMediaInfo(MediaInfo info) {
                if (info.getTitle().toLowerCase().contains(searchKey)) {
                    listener.onMediaInfo(info);
                }
            }

            @Override
            public void onError(int errorId) {
                // ignore
            }
        };
        MediaSelectionListeners.MainThreadMediaListener loader = new MediaSelectionListeners.MainThreadMediaListener(filteredListener);
        browserFactory.browseMedia(loader, mediaServerDevice, false);
    }
    @Override
    public void onStatusChanged(FileBrowserPresenter.BrowseCallbacks callbacks) throws ContextException {
        // The device is looked up again on each call, so a device the CastManager no longer knows
        // makes this throw instead of reusing an old reference.
        Device device = upnpService.getDevice(deviceId);
        if (device == null) {
            throw new ContextException(CastError.NO_DEVICE_CONNECTED);
        }
        mediaServerListener = new TargetDeviceListener(new DeviceCallbacks(callbacks), upnpService, device);
        // If the device is not connected, the listener is told it was found, is registered, and a
        // connection is requested. Otherwise it is told the item loaded at once and is never
        // registered.
        if (!device.isConnected()) {
            mediaServerListener.onDeviceFound(device);
            upnpService.addMediaListener(mediaServerListener);
            upnpService.connectMediaServer(device);
        } else {
            Logger.info("MediaServer is %s", device);
            mediaServerListener.onItemLoaded(device);
        }
    }

    @Override
    public void refresh() {
        // Null-guarded, so repeated calls, or calls before onStatusChanged, do nothing.
        if (mediaServerListener == null) {
            return;
        }
        upnpService.removeMediaListener(mediaServerListener);
        mediaServerListener = null;
    }

    @Override
    public void cancel() {
        refresh();
        // Unregisters first, then disconnects the device only if the CastManager still knows it.
        Device device = upnpService.getDevice(deviceId);
        if (device != null) {
            upnpService.disconnectMediaServer(device);
        }
    }

    @Override
    public SourceType getType() {
        return SourceType.DMS;
    }

    @Override
    public String getName() {
        return mediaServerDevice == null ? "Unknown" : mediaServerDevice.getDeviceName();
    }

    /**
     * Inner rather than static, so onItemLoaded can set the outer mediaServerDevice. It maps found
     * to onLoading, loaded to onLoaded and any status change to onStatusUpdate, ignoring the error
     * code.
     */
    class DeviceCallbacks implements DeviceFoundListener {
        private final FileBrowserPresenter.BrowseCallbacks callbacks;

        DeviceCallbacks(FileBrowserPresenter.BrowseCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onDeviceFound(Device device) {
            callbacks.onLoading();
        }

        @Override
        public void onItemLoaded(Device device) {
            mediaServerDevice = device;
            callbacks.onLoaded();
        }

        @Override
        public void onStatusChanged(Device device, int error) {
            callbacks.onStatusUpdate();
        }
    }
}
