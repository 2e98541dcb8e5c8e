/*
 * Caches media items and directories of media server devices, each map keyed by device address,
 * and answers browse requests from those caches or through ContentBrowser and MediaServerBrowser.
 * Every load first checks its arguments and that the device is a MEDIASERVER, then takes one of
 * three paths: with MediaManager disabled it browses directly and caches nothing; with data
 * missing or a refresh forced it browses through a wrapping listener that forwards each result and
 * stores it; otherwise it replays cached entries. Writers lock the map they change, one map at a
 * time. Loading the class registers a CacheOperationsAdapter with DeviceBrowserHolder.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches directories and media of media server devices, keyed by device address.
 */
public final class DeviceMediaCache {
    private final String TAG = getClass().getSimpleName();

    // register the cache operations
    static {
        // Runs once, when the class is first initialized, so the adapter is in the holder before
        // any instance exists; the adapter's createBrowserSession calls back into getInstance.
        DeviceBrowserHolder.setInstance(new CacheOperationsAdapter());
    }

    private static DeviceMediaCache instance;

    /**
     * Scanner sessions by device address; registerDeviceSession adds one and removeDevice drops
     * it.
     */
    final Map<String, MediaServerScanner> sessions;
    /**
     * Media items by device address, then by media path. cacheMedia fills these three maps, and
     * loadMedia treats a device as cached only when it has an entry in each of them.
     */
    final Map<String, Map<String, MediaInfo>> audioCache;
    final Map<String, Map<String, MediaInfo>> videoCache;
    final Map<String, Map<String, MediaInfo>> imageCache;
    /**
     * Directories by device address, then by directory ID; the root is looked up under ID "0".
     */
    final Map<String, Map<String, DirectoryInfo>> directoryCache;
    /**
     * Keyed by device address like the maps above; removeDevice drops the device's entry from each
     * of these as well.
     */
    final Map<String, List<AlbumInfo>> albumCache;
    final Map<String, List<ArtistInfo>> artistCache;
    final Map<String, List<PlaylistInfo>> playlistCache;
    final Map<String, Map<String, MediaInfo>> folderMediaCache;
    final Map<String, List<AlbumInfo>> folderAlbumCache;
    final Map<String, Map<String, MediaInfo>> folderImageCache;
    final Map<String, Map<String, List<String>>> pathsCache;
    final Map<String, Map<String, List<String>>> titlesCache;
    final Map<String, Map<String, List<String>>> childIdsCache;
    final Map<String, Map<String, List<String>>> urlsCache;

    /**
     * Collaborators fetched from their own singletons in the constructor and shared by all calls.
     */
    ContentBrowser directoryLoader;
    MediaServerBrowser mediaLoader;
    AudioDirectoryCache deviceSubscriber;
    DeviceIdentifierCache deviceIdRegistry;

    private DeviceMediaCache() {
        sessions = new HashMap<String, MediaServerScanner>();
        audioCache = new HashMap<String, Map<String, MediaInfo>>();
        videoCache = new HashMap<String, Map<String, MediaInfo>>();
        imageCache = new HashMap<String, Map<String, MediaInfo>>();
        directoryCache = new HashMap<String, Map<String, DirectoryInfo>>();
        albumCache = new HashMap<String, List<AlbumInfo>>();
        artistCache = new HashMap<String, List<ArtistInfo>>();
        playlistCache = new HashMap<String, List<PlaylistInfo>>();
        folderMediaCache = new HashMap<String, Map<String, MediaInfo>>();
        folderAlbumCache = new HashMap<String, List<AlbumInfo>>();
        folderImageCache = new HashMap<String, Map<String, MediaInfo>>();
        pathsCache = new HashMap<String, Map<String, List<String>>>();
        titlesCache = new HashMap<String, Map<String, List<String>>>();
        childIdsCache = new HashMap<String, Map<String, List<String>>>();
        urlsCache = new HashMap<String, Map<String, List<String>>>();
        directoryLoader = ContentBrowser.getInstance();
        mediaLoader = MediaServerBrowser.getInstance();
        deviceSubscriber = AudioDirectoryCache.getInstance();
        deviceIdRegistry = DeviceIdentifierCache.getInstance();
    }

    /**
     * Creates the instance on the first call and returns it on every later one, so every caller
     * shares one set of caches.
     */
    protected static DeviceMediaCache getInstance() {
        if (instance == null)
            instance = new DeviceMediaCache();

        return instance;
    }

    /**
     * Loads and caches all media of the device and caches its audio directories.
     *
     * @param device a media server device
     */
    protected void addDevice(Device device) throws ContextException {
        if (device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is null");

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is not DMS");

        // Passes a listener that ignores every item and forces a refresh, so the three media
        // caches for this device are emptied and refilled; when MediaManager is disabled,
        // loadMedia caches nothing and this only browses.
        loadMedia(new MediaListenerAdapter() {
            @Override
            public void onMediaInfo(MediaInfo mediaInfo) { }
        }, device, true);

        // Audio directories go to AudioDirectoryCache, not to any map of this class.
        deviceSubscriber.cacheAudioDirectories(device);
    }

    /**
     * Creates a session for the device and stores it by device address.
     *
     * @param device   the device to create the session for
     * @param listener listener handed to the new session
     */
    protected void registerDeviceSession(Device device, MediaStatusListener listener) {
        // The manager is created before the lock is taken; a later registration for the same
        // address replaces the earlier session.
        MediaServerScanner browser = ContentManagerFactory.getInstance().createManager(device, listener);

        synchronized (sessions) {
            sessions.put(device.getAddress(), browser);
        }
    }

    /**
     * Removes the session and all cached data of this device
     *
     * @param device the media server device to remove
     */
    protected void removeDevice(Device device) {
        if (device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is null");

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "deviceInfo is not DMS");

        // Each map is locked and emptied on its own, so another thread can briefly see the device
        // gone from some caches but not yet from others; an address that was never added is
        // skipped without error.
        synchronized (sessions) {
            if (sessions.containsKey(device.getAddress()))
                sessions.remove(device.getAddress());
        }

        synchronized (audioCache) {
            if (audioCache.containsKey(device.getAddress()))
                audioCache.remove(device.getAddress());
        }

        synchronized (imageCache) {
            if (imageCache.containsKey(device.getAddress()))
                imageCache.remove(device.getAddress());
        }

        synchronized (videoCache) {
            if (videoCache.containsKey(device.getAddress()))
                videoCache.remove(device.getAddress());
        }

        synchronized (titlesCache) {
            if (titlesCache.containsKey(device.getAddress()))
                titlesCache.remove(device.getAddress());
        }

        synchronized (childIdsCache) {
            if (childIdsCache.containsKey(device.getAddress()))
                childIdsCache.remove(device.getAddress());
        }

        synchronized (urlsCache) {
            if (urlsCache.containsKey(device.getAddress()))
                urlsCache.remove(device.getAddress());
        }

        synchronized (artistCache) {
            if (artistCache.containsKey(device.getAddress()))
                artistCache.remove(device.getAddress());
        }

        synchronized (albumCache) {
            if (albumCache.containsKey(device.getAddress()))
                albumCache.remove(device.getAddress());
        }

        synchronized (playlistCache) {
            if (playlistCache.containsKey(device.getAddress()))
                playlistCache.remove(device.getAddress());
        }

        synchronized (directoryCache) {
            if (directoryCache.containsKey(device.getAddress()))
                directoryCache.remove(device.getAddress());
        }

        synchronized (folderMediaCache) {
            if (folderMediaCache.containsKey(device.getAddress()))
                folderMediaCache.remove(device.getAddress());
        }

        synchronized (folderAlbumCache) {
            if (folderAlbumCache.containsKey(device.getAddress()))
                folderAlbumCache.remove(device.getAddress());
        }

        synchronized (folderImageCache) {
            if (folderImageCache.containsKey(device.getAddress()))
                folderImageCache.remove(device.getAddress());
        }

        synchronized (pathsCache) {
            if (pathsCache.containsKey(device.getAddress()))
                pathsCache.remove(device.getAddress());
        }
    }

    /**
     * True only when the device has a directory map and that map holds the ID; both lookups happen
     * under one lock.
     */
    private boolean hasCachedDirectory(String address, String id) {
        synchronized (directoryCache) {
            Map<String, DirectoryInfo> dirs = directoryCache.get(address);
            return dirs != null && dirs.containsKey(id);
        }
    }

    protected void loadDirectory(DirectoryListener listener, DirectoryInfo directory,
            Device device, boolean forceRefresh) throws ContextException {
        if (listener == null || directory == null || device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");

        // With MediaManager disabled, ContentBrowser reports straight to the caller's listener,
        // and the cache is neither read nor written.
        if (!MediaManager.isEnabled()) {
            directoryLoader.browseDirectory(null, listener, directory, device);
        } else if (!hasCachedDirectory(device.getAddress(), directory.getID())
                || forceRefresh) {
            // The device's map is created before browsing so the wrapping listener can store each
            // result; an existing map, and what it already holds, is kept.
            if (!directoryCache.containsKey(device.getAddress())) {
                synchronized (directoryCache) {
                    directoryCache.put(device.getAddress(), new HashMap<String, DirectoryInfo>());
                }
            }

            // Forwards each directory to the caller first and then stores it under its own ID,
            // replacing an older entry; if removeDevice dropped the map while browsing, the result
            // is still delivered but not cached.
            DirectoryListener dirListener = new DirectoryListener() {
                @Override
                public void onDirectoryInfo(DirectoryInfo directoryInfo) {
                    listener.onDirectoryInfo(directoryInfo);

                    synchronized (directoryCache) {
                        Map<String, DirectoryInfo> dirs = directoryCache.get(device.getAddress());
                        if (dirs != null) {
                            dirs.put(directoryInfo.getID(), directoryInfo);
                            directoryCache.put(device.getAddress(), dirs);
                        }
                    }
                }

                @Override
                public void onError(int i) {
                    listener.onError(i);
                }
            };
            directoryLoader.browseDirectory(null, dirListener, directory, device);
        } else {
            Logger.debug("found cached directory");

            synchronized (directoryCache) {
                // hasCachedDirectory found the ID, so the device map exists here. The listener
                // gets the stored directory, then onError code 1, and runs while directoryCache is
                // locked, so it must not wait on a thread that needs that lock.
                DirectoryInfo root = directoryCache.get(device.getAddress()).get(directory.getID());
                listener.onDirectoryInfo(root);
                listener.onError(1);
            }
        }
    }

    /**
     * Same three paths as loadDirectory, applied to the device root, which the cache looks up
     * under ID "0"; a fresh browse stores each returned directory under the ID it carries, so a
     * root returned with another ID is not found under "0" next time.
     */
    protected void loadRootDirectory(final DirectoryListener listener, final Device device,
            boolean forceRefresh) throws ContextException {
        if (listener == null || device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");

        if (!MediaManager.isEnabled()) {
            directoryLoader.browseRoot(null, listener, device);
        } else if (!hasCachedDirectory(device.getAddress(), "0")
                || forceRefresh) {
            if (!directoryCache.containsKey(device.getAddress())) {
                synchronized (directoryCache) {
                    directoryCache.put(device.getAddress(), new HashMap<String, DirectoryInfo>());
                }
            }

            DirectoryListener dirListener = new DirectoryListener() {
                @Override
                public void onDirectoryInfo(DirectoryInfo directoryInfo) {
                    listener.onDirectoryInfo(directoryInfo);

                    synchronized (directoryCache) {
                        // cache the directory by its id
                        Map<String, DirectoryInfo> dirs = directoryCache.get(device.getAddress());
                        if (dirs != null) {
                            dirs.put(directoryInfo.getID(), directoryInfo);
                            directoryCache.put(device.getAddress(), dirs);
                        }
                    }
                }

                @Override
                public void onError(int i) {
                    listener.onError(i);
                }
            };
            directoryLoader.browseRoot(null, dirListener, device);
        } else {
            Logger.debug("found cached root directory");

            synchronized (directoryCache) {
                // The cached root is delivered under the lock, followed by onError code 1.
                DirectoryInfo root = directoryCache.get(device.getAddress()).get("0");
                listener.onDirectoryInfo(root);
                listener.onError(1);
            }
        }
    }

    /**
     * Browses all media of the server unless audio, video and image entries all exist for the
     * address and no refresh is forced, in which case the cached items are replayed.
     */
    protected void loadMedia(final MediaListener listener, final Device device, boolean forceRefresh)
            throws ContextException {
        if (listener == null || device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");

        if (!MediaManager.isEnabled()) {
            mediaLoader.browseMediaServer(listener, device);
        } else if (!imageCache.containsKey(device.getAddress())
                || !videoCache.containsKey(device.getAddress())
                || !audioCache.containsKey(device.getAddress())
                || forceRefresh) {
            //remove old cache entry
            synchronized (imageCache) {
                // Old entries are dropped before browsing so items no longer on the server don't
                // linger. cacheMedia recreates each map on its first item, so a device with, say,
                // no video keeps no video entry and the next call browses again.
                imageCache.remove(device.getAddress());
            }

            synchronized (audioCache) {
                audioCache.remove(device.getAddress());
            }

            synchronized (videoCache) {
                videoCache.remove(device.getAddress());
            }

            MediaListener mediaListener = new MediaListener() {
                @Override
                public void onMediaInfo(MediaInfo mediaInfo) {
                    // Each item reaches the caller before it is cached; forceRefresh becomes
                    // forceCache, so during a refresh a later item with an already stored path
                    // replaces the earlier one.
                    listener.onMediaInfo(mediaInfo);
                    cacheMedia(device, mediaInfo, forceRefresh);
                }

                @Override
                public void onError(int i) {
                    listener.onError(i);
                }
            };
            mediaLoader.browseMediaServer(mediaListener, device);
        } else {
            // Replays audio, then image, then video, each while its map is locked; within a type
            // the order is HashMap iteration order, not the server's. The listener must not block
            // on threads that need these locks.
            Logger.debug("found cached media");

            // add all elements in cache to listener
            synchronized (audioCache) {
                // return cached elements over listener
                for (MediaInfo item : audioCache.get(device.getAddress()).values())
                    listener.onMediaInfo(item);
            }

            synchronized (imageCache) {
                // return cached elements over listener
                for (MediaInfo item : imageCache.get(device.getAddress()).values())
                    listener.onMediaInfo(item);
            }

            synchronized (videoCache) {
                // return cached elements over listener
                for (MediaInfo item : videoCache.get(device.getAddress()).values())
                    listener.onMediaInfo(item);
            }

            if (imageCache.isEmpty() && audioCache.isEmpty() && videoCache.isEmpty()) {
                listener.onError(2);
            } else {
                listener.onError(1);
            }
        }
    }

    /**
     * Stores one item in the cache for its media type, under the device address and the media
     * path; items of any other type are dropped. Without forceCache the first item seen for a path
     * stays: two items with path "/a.mp3" leave the first in place, while with forceCache the
     * second replaces it.
     */
    protected void cacheMedia(final Device device, final MediaInfo mediaInfo, boolean forceCache) {
        if (mediaInfo == null || device == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");

        Logger.debug("cache media from " + device.getDeviceName());

        //save items in local cache
        if (mediaInfo.getMediaType() == MediaType2.AUDIO) {
            // The per-device map is created in one locked block and filled in another, so
            // removeDevice can drop it in between; the null check then skips the item instead of
            // throwing.
            synchronized (audioCache) {
                if (!audioCache.containsKey(device.getAddress())) {
                    audioCache.put(device.getAddress(), new HashMap<String, MediaInfo>());
                }
            }

            synchronized (audioCache) {
                Map<String, MediaInfo> audioItems = audioCache.get(device.getAddress());
                // The media path is the key, so items with distinct paths never overwrite each
                // other.
                if (audioItems != null && (forceCache || !audioItems.containsKey(mediaInfo.getMedia().getPath()))) {
                    audioItems.put(mediaInfo.getMedia().getPath(), mediaInfo);
                    audioCache.put(device.getAddress(), audioItems);
                }
            }
        } else if (mediaInfo.getMediaType() == MediaType2.IMAGE) {
            // Same create-then-fill steps as for audio, on the image cache.
            synchronized (imageCache) {
                if (!imageCache.containsKey(device.getAddress())) {
                    imageCache.put(device.getAddress(), new HashMap<String, MediaInfo>());
                }
            }

            synchronized (imageCache) {
                Map<String, MediaInfo> imageItems = imageCache.get(device.getAddress());
                if (imageItems != null && (forceCache || !imageItems.containsKey(mediaInfo.getMedia().getPath()))) {
                    imageItems.put(mediaInfo.getMedia().getPath(), mediaInfo);
                    imageCache.put(device.getAddress(), imageItems);
                }
            }
        } else if (mediaInfo.getMediaType() == MediaType2.VIDEO) {
            synchronized (videoCache) {
                if (!videoCache.containsKey(device.getAddress())) {
                    videoCache.put(device.getAddress(), new HashMap<String, MediaInfo>());
                }
            }

            synchronized (videoCache) {
                Map<String, MediaInfo> videoItems = videoCache.get(device.getAddress());
                if (videoItems != null && (forceCache || !videoItems.containsKey(mediaInfo.getMedia().getPath()))) {
                    videoItems.put(mediaInfo.getMedia().getPath(), mediaInfo);
                    videoCache.put(device.getAddress(), videoItems);
                }
            }
        }
    }
}
