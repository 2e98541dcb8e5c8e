package unnamed;

/**
 * Callback handed to MediaManager.requestAction with the Dropbox credentials; DirectoryBrowser
 * keeps it. DropboxListener extends it.
 */
public interface ActionCallback {
}
