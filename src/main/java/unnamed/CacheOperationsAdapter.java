/*
 * Forwards each DeviceBrowserHolder operation to the matching DeviceMediaCache method without
 * changing arguments or results. DeviceMediaCache registers an instance with the holder in its
 * static initializer, and createBrowserSession supplies the cache's single instance, which is the
 * object the other methods take as their browser argument.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * Adapter for operations supported by the DeviceMediaCache
 */
final class CacheOperationsAdapter extends DeviceBrowserHolder {
    @Override
    protected DeviceMediaCache createBrowserSession() {
        return DeviceMediaCache.getInstance();
    }

    @Override
    protected void addDeviceWithListener(DeviceMediaCache browser, Device device, MediaStatusListener listener) {
        // Only records a scanner session for the device; unlike addDevice, it loads no media and
        // caches nothing.
        browser.registerDeviceSession(device, listener);
    }

    @Override
    protected void addDevice(DeviceMediaCache browser, Device device) throws ContextException {
        browser.addDevice(device);
    }

    @Override
    protected void removeDevice(DeviceMediaCache browser, Device device) {
        browser.removeDevice(device);
    }

    @Override
    protected void browseDirectory(DeviceMediaCache browser, DirectoryListener directoryListener, DirectoryInfo info,
            Device device, boolean refresh) throws ContextException {
        browser.loadDirectory(directoryListener, info, device, refresh);
    }

    @Override
    protected void browseRoot(DeviceMediaCache browser, DirectoryListener directoryListener, Device device,
            boolean refresh) throws ContextException {
        browser.loadRootDirectory(directoryListener, device, refresh);
    }

    @Override
    protected void browseMedia(DeviceMediaCache browser, MediaListener mediaListener, Device device,
            boolean refresh) throws ContextException {
        browser.loadMedia(mediaListener, device, refresh);
    }
}
