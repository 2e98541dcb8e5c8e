/*
 * Holds one registered implementation that browses media servers and adds or removes devices,
 * always against a session object that the same implementation creates. Callers fetch the holder
 * with getInstance, create a session with createBrowserSession, then pass that session back into
 * every later call. Registration happens only through setInstance.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

public abstract class DeviceBrowserHolder {

    private static volatile DeviceBrowserHolder instance;

    protected abstract DeviceMediaCache createBrowserSession();

    protected abstract void addDeviceWithListener(DeviceMediaCache session, Device deviceInfo, final MediaStatusListener listener);

    protected abstract void addDevice(DeviceMediaCache session, Device deviceInfo) throws ContextException;

    protected abstract void removeDevice(DeviceMediaCache session, Device deviceInfo);

    protected abstract void browseMedia(DeviceMediaCache session, MediaListener listener, final Device device, boolean cacheable) throws ContextException;

    protected abstract void browseRoot(DeviceMediaCache session, DirectoryListener listener, final Device device, boolean cacheable) throws ContextException;

    protected abstract void browseDirectory(DeviceMediaCache session, DirectoryListener listener, DirectoryInfo directory, Device device, boolean cacheable) throws ContextException;

    /**
     * Reads the volatile field once into a local. When it is null, this loads and initializes the
     * DeviceMediaCache class so its static code can register, then reads the field again. It
     * returns null if nothing was registered.
     */
    public static DeviceBrowserHolder getInstance() {
        DeviceBrowserHolder localInstance = instance;
        if (localInstance == null) {
            try {
                Class.forName(DeviceMediaCache.class.getName(), true, DeviceMediaCache.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            localInstance = instance;
        }

        return localInstance;
    }

    /**
     * Registration is one-time: a second call throws IllegalStateException, even when it passes
     * the same object.
     */
    public static void setInstance(DeviceBrowserHolder instance) {
        if (DeviceBrowserHolder.instance != null) {
            throw new IllegalStateException();
        }

        DeviceBrowserHolder.instance = instance;
    }
}
