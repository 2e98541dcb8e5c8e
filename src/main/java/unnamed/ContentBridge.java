/*
 * Holds one process-wide ContentBridge implementation, registered once through setInstance and
 * fetched through getInstance. Subclasses supply the dispatch handle and carry out actions,
 * container and directory browsing and media playback. Each of these reports through the listener
 * or callback passed in.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Abstract singleton for browsing content and playing media.
 */
public abstract class ContentBridge {
    /**
     * The volatile field is read once into tmp. When it is empty, loading DispatchProvider with
     * initialization runs its static initializers, and then the field is read again. Null comes
     * back if nothing was registered by then. Errors from loading are logged, not thrown.
     */
    public static ContentBridge getInstance() {
        ContentBridge tmp = instance;
        if (tmp == null) {
            // Initialise the provider class, then read the instance again
            try {
                ClassLoader classLoader = DispatchProvider.class.getClassLoader();
                Class.forName(DispatchProvider.class.getName(), true, classLoader);
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            tmp = instance;
        }

        return tmp;
    }

    protected abstract DispatchProvider getHandle();

    protected abstract void requestAction(DispatchProvider handle,
                                          String serviceName, String actionName, String actionArgs,
                                          ActionCallback actionCallback);

    protected abstract void browseContainer(DispatchProvider handle,
                                            DirectoryListener directoryListener,
                                            SourceType sourceType, boolean ignoreLocal);

    protected abstract void browseDirectory(DispatchProvider handle,
                                            DirectoryListener directoryListener,
                                            DirectoryInfo selectedItem, boolean ignoreLocal);

    protected abstract void playMedia(DispatchProvider handle, MediaListener mediaListener, MediaInfo mediaInfo);

    /**
     * Accepts only the first registration; any later call throws IllegalStateException, even with
     * the same object.
     */
    public static void setInstance(ContentBridge contentBridge) {
        if (instance == null) {
            instance = contentBridge;
        } else {
            throw new IllegalStateException();
        }
    }

    private static volatile ContentBridge instance;
}
