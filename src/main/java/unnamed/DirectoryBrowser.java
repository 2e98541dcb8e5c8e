/*
 * Lists Dropbox folders and resolves media links on Android AsyncTasks, reporting through
 * DirectoryListener and MediaListener callbacks on the main thread. Directory IDs are Dropbox
 * paths with "?" and a per-source tag appended; toCloudPath strips the tag before each API call.
 * Each browse starts a BrowseDirectoryTask whose background step, fetchDirectory, either returns a
 * cached DirectoryInfo or reads the folder's metadata, turns subfolders into child DirectoryInfos
 * and recognised files into MediaInfos, and caches the filled directory by ID. One instance is
 * made by create; reconfigure swaps client, tag and callback and empties the cache. Tasks stay in
 * runningTasks until notifyResult runs.
 */
package unnamed;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.DropboxAPI;
import android.os.AsyncTask;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Loads Dropbox directories and media links in background tasks
 * and notifies the given listeners with the results.
 */
class DirectoryBrowser {
    private final String TAG = getClass().getSimpleName();

    private static DirectoryBrowser instance = null;

    /**
     * Tasks started by the three public request methods; the set is synchronized because requests
     * may come from any thread while notifyResult removes tasks on the main thread.
     */
    private Set<AsyncTask> runningTasks;
    /**
     * Filled DirectoryInfos by ID, written by fetchDirectory on background threads, hence
     * synchronized; flushCache empties it.
     */
    private Map<String, DirectoryInfo> directoryCache;
    private String queryString;
    /**
     * Hears the message of any exception fetchDirectory catches.
     */
    private ActionCallback callback;
    private DropboxAPI<AndroidAuthSession> cloudClient;

    private DirectoryBrowser(String cloudName, String packageName, String sourceId, ActionCallback
            callback) {
        runningTasks = Collections.synchronizedSet(new HashSet<AsyncTask>());
        directoryCache = Collections.synchronizedMap(new HashMap<String, DirectoryInfo>());
        // Appended after "?" to every directory ID, so IDs differ per source. A digest of the
        // access token, never the token itself.
        this.queryString = sourceTag(sourceId);
        this.cloudClient = buildClient(cloudName, packageName, sourceId);
        this.callback = callback;
    }

    /**
     * Arguments are checked only on the first call; later calls return the existing instance and
     * ignore their arguments, so reconfigure is the way to switch sources.
     */
    public static DirectoryBrowser create(String cloudName, String packageName, String
            sourceId, ActionCallback callback) {
        if (instance == null) {
            if(cloudName == null || packageName == null || sourceId == null || callback == null)
                throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

            instance = new DirectoryBrowser(cloudName, packageName, sourceId, callback);
        }
        return instance;
    }

    /**
     * Returns null until create has run.
     */
    public static DirectoryBrowser getInstance() {
        return instance;
    }

    /**
     * Builds the new client and tag before flushing, since cached directories were read through
     * the previous client under IDs carrying the previous tag; unlike create, it checks no
     * argument.
     */
    public void reconfigure(String cloudName, String packageName, String sourceId, ActionCallback
            callback) {
        this.queryString = sourceTag(sourceId);
        this.cloudClient = buildClient(cloudName, packageName, sourceId);
        this.callback = callback;

        flushCache();
    }

    /**
     * The first two arguments become the AppKeyPair's key and secret (create and reconfigure pass
     * cloudName and packageName), and sourceId is handed to the session.
     */
    private DropboxAPI<AndroidAuthSession> buildClient(String key, String secret, String sourceId) {
        AppKeyPair keyChain = new AppKeyPair(key, secret);
        AndroidAuthSession config = new AndroidAuthSession(keyChain, sourceId);
        return new DropboxAPI<>(config);
    }

    /**
     * Integer.toHexString prints negative hashes in unsigned form, so the tag is one to eight
     * lowercase hex digits, and two sources with equal hashes share a tag.
     */
    private static String sourceTag(String accessToken) {
        return Integer.toHexString(accessToken.hashCode());
    }

    public void flushCache() {
        directoryCache.clear();
    }

    /**
     * Browse the root folder in the cloud source and notifies the provided dirListener on update.
     *
     * @param dirListener should not be null
     * @param useCache when false and the media cache is enabled, a cached directory is
     *                 returned if present
     */
    public void browseRoot(DirectoryListener dirListener, boolean useCache) {
        if (dirListener == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        // The root's ID is "/?tag" because toPathWithQuery keeps a lone "/"; the parent and title
        // given here are replaced from the metadata once fetchDirectory succeeds.
        DirectoryInfo info = new DirectoryInfo
                .DirectoryInfoBuilder(toPathWithQuery("/"),
                null, "root", SourceType.DROPBOX, "/")
                .build();

        // AsyncTask.execute returns the task itself, so the running task is what gets tracked.
        runningTasks.add(new BrowseDirectoryTask(dirListener, useCache).execute(info));
    }

    /**
     * Browse a folder and notify the provided dirListener on update.
     *
     * @param dirListener should not be null
     * @param info directory to browse, should not be null
     * @param useCache when false and the media cache is enabled, a cached directory is
     *                 returned if present
     */
    public void browseDirectory(DirectoryListener dirListener, DirectoryInfo info, boolean useCache) {
        if (dirListener == null || info == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        runningTasks.add(new BrowseDirectoryTask(dirListener, useCache).execute(info));
    }

    /**
     * Resolves a fresh link for the item's media path; on success the listener receives the same
     * object, updated in place.
     */
    public void refreshMediaUrl(MediaListener mediaListener, MediaInfo mediaInfo) {
        if (mediaListener == null)
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);

        runningTasks.add(new MediaUrlTask(mediaListener).execute(mediaInfo));
    }

    private DirectoryInfo fetchDirectory(DirectoryInfo dirInfo, boolean useCache) {
        // Runs on a background thread. Returns null when metaInfo.isDir is false, contents is null, or any
        // exception is thrown.
        DirectoryInfo root = null;
        //try loading from cache
        if (!useCache && MediaManager.isEnabled() && directoryCache.get(dirInfo.getID()) != null) {
            // Taken only when useCache is false, MediaManager is enabled and an entry exists for
            // the ID: the cached object is returned without a network call or refresh.
            root = directoryCache.get(dirInfo.getID());
        } else {
            try {
                Map<String, DirectoryInfo> subDirectories = new HashMap<>();
                Map<Integer, MediaInfo> subMedia = new HashMap<>();

                Logger.debug("result from idFromPath: " + toCloudPath(dirInfo.getID()));
                // Dropbox gets the tag-free path: an ID "/Music?1a2b" is looked up as "/Music".
                DropboxAPI.Entry metaInfo = cloudClient.metadata(toCloudPath(dirInfo.getID()), 0, null, true, null);

                // A file, or a folder listing with no contents, leaves root null; nothing is
                // cached and the callback is not called.
                if (metaInfo.isDir &&
                        metaInfo.contents != null) {
                    for (DropboxAPI.Entry f : metaInfo.contents) {
                        Logger.debug(f.fileName());
                        if (f.isDir) {
                            // Subfolder IDs carry the same tag, so "/Music/Rock" becomes
                            // "/Music/Rock?tag", and the last builder argument is that ID stripped
                            // again; keying by that ID means duplicate paths keep the later entry.
                            String path = toPathWithQuery(f.path);
                            String parentId = dirInfo.getID();
                            String title = f.fileName();

                            DirectoryInfo di = new DirectoryInfo.DirectoryInfoBuilder(path, parentId, title, SourceType.DROPBOX, toCloudPath(path)).build();

                            subDirectories.put(path, di);
                        } else {
                            String title = f.fileName();
                            String label = f.path;
                            String mimetype = f.mimeType;
                            // dateAdded is null when the modified text is missing or doesn't
                            // parse.
                            Date created = parseDate(f.modified);
                            MediaType2 mediaType = MimeUtils.getMediaType(mimetype);
                            long size = f.bytes;

                            // The MIME type decides first and the file name only when that yields
                            // no type; a file that neither resolves is skipped.
                            if (mediaType == null)
                                mediaType = MimeUtils.getMediaTypeOfFile(title);

                            if (mediaType == null) {
                                Logger.debug("Skipped file: " + title);
                                continue;
                            }
                            Logger.debug("Media Type is: " + mediaType);

                            MediaInfo mi = null;
                            // Only IMAGE, AUDIO and VIDEO build an item, each with no URI yet; any
                            // other type leaves mi null and the file out of the result.
                            switch (mediaType) {
                                case IMAGE:
                                    mi = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, SourceType.DROPBOX, null, mimetype)
                                            .withLabel(label)
                                            .withTitle(title)
                                            .withSize(size)
                                            .withDateAdded(created)
                                            .build();
                                    break;
                                case AUDIO:
                                    mi = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.DROPBOX, null, mimetype)
                                            .withLabel(label)
                                            .withTitle(title)
                                            .withSize(size)
                                            .withDateAdded(created)
                                            .build();
                                    break;
                                case VIDEO:
                                    mi = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.DROPBOX, null, mimetype)
                                            .withLabel(label)
                                            .withTitle(title)
                                            .withSize(size)
                                            .withDateAdded(created)
                                            .build();
                                    break;
                            }

                            if (mi != null)
                                subMedia.put(mi.getId(), mi);
                        }
                    }

                    // The passed DirectoryInfo is filled in place and returned, so the caller's
                    // object is the one cached and delivered.
                    dirInfo.addSubdirectories(subDirectories);
                    dirInfo.addMediaItems(subMedia);

                    Logger.debug("Parent path is: " + metaInfo.parentPath());
                    // An empty parent path keeps the parent ID empty; any other parent path gets
                    // the tag like every other ID.
                    dirInfo.setParentId(metaInfo.parentPath().equals("") ? "" :
                            toPathWithQuery(metaInfo.parentPath()));
                    // Counts every listed entry, including files that were skipped or overwritten,
                    // so it can exceed the number of stored items.
                    dirInfo.setChildCount(metaInfo.contents.size());
                    dirInfo.setTitle(metaInfo.fileName());

                    // Stored under the ID as received, so a later call with useCache false returns
                    // this object as long as MediaManager stays enabled and the cache isn't
                    // flushed.
                    if (MediaManager.isEnabled())
                        directoryCache.put(dirInfo.getID(), dirInfo);

                    root = dirInfo;
                }
            } catch (Exception e) {
                // Any failure yields null, which the task reports as code 2; the source's
                // callback hears why.
                Logger.error("Error: " + e.getMessage());
                callback.onError(e.getMessage());
            }
        }

        return root;
    }

    /**
     * Drops one trailing slash unless the path is "/", then appends "?" and the tag: "/Music/"
     * gives "/Music?tag" and "/" gives "/?tag".
     */
    private String toPathWithQuery(String path) {
        if (path.endsWith("/") && path.length() > 1)
            path = path.substring(0, path.length()-1);

        return path + "?" + queryString;
    }

    /**
     * Expects a "?", as every ID from toPathWithQuery has; without one, indexOf gives -1 and
     * substring throws. Cuts at the first "?" and drops one trailing slash unless only "/" is
     * left.
     */
    private String toCloudPath(String path) {
        String p = path.substring(0, path.indexOf("?"));

        if (p.endsWith("/") && p.length() > 1)
            p = p.substring(0, p.length()-1);

        return p;
    }

    /**
     * Returns null for null or unparsable input. Day and month names are parsed in English.
     */
    private Date parseDate(String strDate) {
        Date date = null;
        if (strDate != null) {
            // A new formatter each call, since SimpleDateFormat is not thread-safe and this runs
            // on background threads.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            try {
                date = sdf.parse(strDate);
            } catch (ParseException e) {
                Logger.warn("Error: " + e.getMessage());
            }
        }
        return date;
    }

    /**
     * Resolves one item's link in the background; the main-thread callback gets the item and code
     * 1, code 2 when resolution threw, or code 3 after cancellation.
     */
    class MediaUrlTask extends AsyncTask<MediaInfo, Void, MediaInfo> {
        MediaListener listener;

        MediaUrlTask(MediaListener mediaListener) {
            this.listener = mediaListener;
        }

        @Override
        protected MediaInfo doInBackground(MediaInfo... params) {
            return resolveUrl(params);
        }

        /**
         * Updates and returns the passed MediaInfo, storing url.expires as its modified date.
         * Returns null only when the client throws DropboxException; a null link leaves the item unchanged but
         * still returns it.
         */
        protected MediaInfo resolveUrl(MediaInfo... params) {
            MediaInfo original = params[0];
            MediaInfo tmp = null;

            try {
                // Only params[0] is used, and its media path is what Dropbox resolves.
                DropboxAPI.DropboxLink url = cloudClient.media(original.getMedia().getPath(), true);
                if (url != null) {
                    original.setUri(url.url);
                    original.setDateModified(url.expires);
                }

                tmp = original;
            } catch (DropboxException dce) {
                Logger.error("Error: " + dce.getMessage());
            }

            return tmp;
        }

        @Override
        protected void onCancelled(MediaInfo result) {
            notifyCancelled(result);
        }

        @Override
        protected void onPostExecute(MediaInfo result) {
            notifyResult(result);
        }

        /**
         * Calls the listener only if the task wasn't cancelled, and removes the task from
         * runningTasks in both cases.
         */
        protected void notifyResult(MediaInfo result) {
            if (!isCancelled()) {
                if (result != null) {
                    listener.onMediaInfo(result);
                    listener.onError(1);
                } else {
                    listener.onError(2);
                }
            }

            runningTasks.remove(this);
        }

        protected void notifyCancelled(MediaInfo result) {
            listener.onError(3);
        }
    }

    /**
     * Runs fetchDirectory off the main thread and reports like MediaUrlTask: the directory and
     * code 1, code 2 for a null result, code 3 on cancellation.
     */
    class BrowseDirectoryTask extends AsyncTask<DirectoryInfo, Void, DirectoryInfo> {
        private DirectoryListener listener;
        /**
         * Handed unchanged to fetchDirectory, where false allows a cache hit.
         */
        private boolean useCache;

        BrowseDirectoryTask(DirectoryListener dirListener, boolean useCache) {
            this.listener = dirListener;
            this.useCache = useCache;
        }

        @Override
        protected DirectoryInfo doInBackground(DirectoryInfo... params) {
            return fetchInfo(params);
        }

        protected DirectoryInfo fetchInfo(DirectoryInfo... params) {
            DirectoryInfo dirInfo = params[0];
            return fetchDirectory(dirInfo, useCache);
        }


        @Override
        protected void onCancelled(DirectoryInfo result) {
            notifyCancelled(result);
        }

        @Override
        protected void onPostExecute(DirectoryInfo result) {
            notifyResult(result);
        }

        protected void notifyResult(DirectoryInfo result) {
            if (!isCancelled()) {
                if (result != null) {
                    listener.onDirectoryInfo(result);
                    listener.onError(1);
                } else {
                    listener.onError(2);
                }
            }

            runningTasks.remove(this);
        }

        protected void notifyCancelled(DirectoryInfo result) {
            listener.onError(3);
        }
    }
}
