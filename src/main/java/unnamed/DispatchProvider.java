/*
 * Routes cloud-source requests to the DirectoryBrowser singleton. addRemoteListener must run
 * first: it creates the browser on the first call and reconfigures it on later ones. The three
 * dispatch methods check their arguments, then switch on the source type. They forward only
 * DROPBOX requests, throwing INVALID_ARGUMENTS for any other type and NOT_INITIALIZED when no
 * browser exists yet. Loading this class registers a DispatchBinder with ContentBridge.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import static unnamed.ErrorCode.INVALID_ARGUMENTS;
import static unnamed.ErrorCode.NOT_INITIALIZED;

/**
 * Dispatches cloud source requests to the Dropbox directory browser.
 */
public final class DispatchProvider{

    private static DispatchProvider instance;

    /**
     * Creates the provider lazily on the first call and returns the same object afterwards; there
     * is no locking around the null check.
     */
    protected static DispatchProvider getInstance() {
        if(instance == null)
            instance = new DispatchProvider();

        return instance;
    }

    static {
        // Runs once when the class is initialized, so ContentBridge receives its binder as a side
        // effect of this class loading.
        ContentBridge.setInstance(new DispatchBinder());
    }

    protected void addRemoteListener(String appKey, String appSecret, String accessToken, ActionCallback callback) {
        // Empty means exactly ""; a blank string such as " " passes this check.
        if (appKey == null || appKey.equals("") || appSecret == null || appSecret.equals("") ||
            accessToken == null || accessToken.equals("") ||callback == null) {
            throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }

        // Repeat calls keep a single browser and only replace its credentials and callback.
        if (DirectoryBrowser.getInstance() == null) {
            DirectoryBrowser.create(appKey, appSecret, accessToken, callback);
        } else {
            DirectoryBrowser.getInstance().reconfigure(appKey, appSecret, accessToken,callback);
        }
    }

    protected void dispatchSourceRequest(DirectoryListener listener, SourceType source, boolean cacheable) {

        if (listener == null || source == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        switch (source) {
            case DROPBOX:
                if (DirectoryBrowser.getInstance() != null) {
                    DirectoryBrowser.getInstance().browseRoot(listener, cacheable);
                } else {
                    throw new ContextRuntimeException(NOT_INITIALIZED);
                }
                break;
            default:
                throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }
    }

    protected void dispatchDirectoryRequest(DirectoryListener listener, DirectoryInfo directory, boolean cacheable) {

        if (listener == null || directory == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // Routes on the directory's own type, so a DMS directory that reaches this method ends in
        // INVALID_ARGUMENTS.
        switch (directory.getType()) {
            case DROPBOX:
                if (DirectoryBrowser.getInstance() != null) {
                    DirectoryBrowser.getInstance().browseDirectory(listener, directory, cacheable);
                } else {
                    throw new ContextRuntimeException(NOT_INITIALIZED);
                }
                break;
            default:
                throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }
    }

    protected void dispatchMediaRequest(MediaListener callback, MediaInfo subtrack) {

        if (callback == null || subtrack == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // Uses the same routing keyed on the media item's source type; a DROPBOX item is passed to
        // refreshMediaUrl together with the callback.
        switch (subtrack.getSourceType()) {
            case DROPBOX:
                if (DirectoryBrowser.getInstance() != null) {
                    DirectoryBrowser.getInstance().refreshMediaUrl(callback, subtrack);
                } else {
                    throw new ContextRuntimeException(NOT_INITIALIZED);
                }
                break;
            default:
                throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }
    }
}
