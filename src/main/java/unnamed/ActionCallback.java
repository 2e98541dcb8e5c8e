package unnamed;

/**
 * Callback handed to MediaManager.requestAction with the Dropbox credentials; DirectoryBrowser
 * keeps it. DropboxListener extends it.
 */
public interface ActionCallback {

    /**
     * A Dropbox request failed (for example the account is unlinked); called on a background
     * thread.
     */
    void onError(String message);
}
