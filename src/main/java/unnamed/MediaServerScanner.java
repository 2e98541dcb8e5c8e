/*
 * Enumerates a media server's library folders and reports completion to a MediaStatusListener. The
 * constructor starts a root browse, and one listener handles both the root reply and every
 * follow-up reply. From the root reply it records the ids of top-level audio, image and video
 * folders, chosen by words in their titles, and browses each one. In the follow-up replies it sets
 * flags for album, artist, playlist and "all" subfolders beneath those ids. A counter of
 * outstanding browses decides when onItemLoaded fires.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import static unnamed.ErrorCode.INVALID_ARGUMENTS;

/**
 * Scans the top level directories of a media server to find its audio, image and video libraries.
 */
public class MediaServerScanner {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * These flags only change from false to true, when a child title matches under the recorded
     * library id; nothing in this class resets them.
     */
    private boolean foundMusicAll = false;
    private boolean foundVideoAll = false;
    private boolean foundImageAll = false;
    private boolean foundMusicAlbum = false;
    private boolean foundMusicArtist = false;
    private boolean foundMusicPlaylist = false;
    private boolean foundImageAlbum = false;

    private ContentBrowser scannerSource;
    MediaStatusListener listener;
    Device deviceInfo;
    String audioId, videoId, imageId;
    /**
     * Incremented only after a browse call returns without an exception, and decremented at the
     * start of each reply. A value of zero after a reply means every browse has answered.
     */
    private int pendingRequests;
    /**
     * Set true exactly when the listener is notified, either in the reply handler or when the root
     * browse fails.
     */
    private boolean finished;

    static {
        // Runs when the class initializes, registering the factory that ContentManagerFactory uses
        // to create scanners.
        ContentManagerFactory.setInstance(new MediaServerScannerFactory());
    }

    MediaServerScanner(Device deviceInfo, MediaStatusListener listener) {
        scannerSource = ScannerHolder.getInstance().createScanner();
        this.listener = listener;
        this.deviceInfo = deviceInfo;
        this.finished = false;
        this.pendingRequests = 0;

        // Browsing starts inside the constructor, so a scanner is already running once created; an
        // invalid device throws from here.
        discoverLibraries(this.deviceInfo);
    }

    private void discoverLibraries(final Device device) {

        if (device == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS, "deviceInfo is null");

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(INVALID_ARGUMENTS, "device given is not DMS");

        final DirectoryListenerAdapter rootBrowserListener = new DirectoryListenerAdapter() {

            @Override
            public void onDirectoryInfo(DirectoryInfo dir) {
                Logger.info("directory discovered:" + dir.getTitle());

                pendingRequests--;

                // Child browses reuse this same listener, so library replies also pass through
                // this method and decrement the counter.
                final DirectoryListenerAdapter mediaBrowserListener = this;

                for (String id : dir.getSubdirectories().keySet()) {
                    DirectoryInfo mediaDir = dir.getSubdirectories().get(id);

                    // Matching is a case-insensitive substring test, so "My Music" and "Audio
                    // Books" both match. Requiring parentId "0" limits this to children of the
                    // root.
                    if ((mediaDir.getTitle().toLowerCase().contains("audio")
                            || mediaDir.getTitle().toLowerCase().contains("music")) && mediaDir.getParentId().equals("0")) {
                        Logger.info("found music ok");
                        audioId = mediaDir.getID();

                        try {
                            scannerSource.browseDirectory(null, mediaBrowserListener, mediaDir, device);
                            // A browse is counted only when browseDirectory did not throw, so a
                            // failed browse never leaves the counter waiting for a reply.
                            ++pendingRequests;
                        } catch (ContextException ex) {
                            Logger.error("Failed to get UPnP service");
                            Logger.error("Error: " + ex.getErrorInfo() + " " + ex.getErrorMessage());
                        }

                    }


                    // The checks are independent ifs, so a folder titled "Video Photos" starts two
                    // browses and both are counted.
                    if ((mediaDir.getTitle().toLowerCase().contains("image")
                            || mediaDir.getTitle().toLowerCase().contains("photo")
                            || mediaDir.getTitle().toLowerCase().contains("picture")) && mediaDir.getParentId().equals("0")) {
                        Logger.info("found image ok");
                        imageId = mediaDir.getID();
                        try {
                            scannerSource.browseDirectory(null, mediaBrowserListener, mediaDir, device);
                            ++pendingRequests;
                        } catch (ContextException ex) {
                            Logger.error("Failed to get UPnP service" + ex.getErrorMessage());
                            Logger.error("Error: " + ex.getErrorInfo() + " " + ex.getErrorMessage());
                        }

                    }


                    if (mediaDir.getTitle().toLowerCase().contains("video") && mediaDir.getParentId().equals("0")) {
                        Logger.info("found video ok");
                        videoId = mediaDir.getID();
                        try {
                            scannerSource.browseDirectory(null, mediaBrowserListener, mediaDir, device);
                            ++pendingRequests;
                        } catch (ContextException ex) {
                            Logger.error("Failed to get UPnP service" + ex.getErrorMessage());
                            Logger.error("Error: " + ex.getErrorInfo() + " " + ex.getErrorMessage());
                        }

                    }

                    // These checks rely on audioId, imageId and videoId being set during the root
                    // reply. Before that they are null, and equals(null) is false, so nothing
                    // matches.
                    if (mediaDir.getTitle().toLowerCase().contains("artist") && mediaDir.getParentId().equals(audioId)) {
                        Logger.info("found music artist");
                        foundMusicArtist = true;
                    }

                    if (mediaDir.getTitle().toLowerCase().contains("album") && mediaDir.getParentId().equals(audioId)) {
                        Logger.info("found music album");
                        foundMusicAlbum = true;
                    }

                    if (mediaDir.getTitle().toLowerCase().contains("playlist") && mediaDir.getParentId().equals(audioId)) {
                        Logger.info("found music playlist");
                        foundMusicPlaylist = true;
                    }

                    if (mediaDir.getTitle().toLowerCase().contains("album") && mediaDir.getParentId().equals(imageId)) {
                        Logger.info("found image album");
                        foundImageAlbum = true;
                    }

                    // This is a substring match, so a title such as "Gallery" also contains "all".
                    if (mediaDir.getTitle().toLowerCase().contains("all") && mediaDir.getParentId().equals(audioId)) {
                        Logger.info("found music all");
                        foundMusicAll = true;
                    }

                    if (mediaDir.getTitle().toLowerCase().contains("all") && mediaDir.getParentId().equals(imageId)) {
                        Logger.info("found image all");
                        foundImageAll = true;
                    }

                    if (mediaDir.getTitle().toLowerCase().contains("all") && mediaDir.getParentId().equals(videoId)) {
                        Logger.info("found video all");
                        foundVideoAll = true;
                    }
                }


                // If browseRoot threw, no reply arrives; the listener is then called from its catch.
                if (pendingRequests == 0) {
                    //signaling end of enumeration by calling the media status listener
                    finished = true;
                    // Example: a root reply listing Music, Pictures and Videos takes the counter
                    // 1→0→3. The third library reply returns it to 0, and only then is the
                    // listener told.
                    if (listener != null) {
                        //let the listener know that we've finished enumerating the libraries from this device.
                        listener.onItemLoaded(deviceInfo);
                    }
                }
            }
        };

        try {
            // The increment follows the call, so the root reply accounts for the single pending
            // request.
            scannerSource.browseRoot(null, rootBrowserListener, device); //look at root directories first
            ++pendingRequests;
        } catch (ContextException ex) {
            Logger.error("Failed to get UPnP service" + ex.getErrorMessage());
            Logger.error("Error: " + ex.getErrorInfo() + " " + ex.getErrorMessage());
            // On failure no reply will come, so completion is reported here directly.
            finished = true;
            if (listener != null) {
                listener.onItemLoaded(deviceInfo);
            }
        }

    }



}
