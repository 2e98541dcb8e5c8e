package unnamed;

import rx.Observable;
import android.content.Context;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static unnamed.ErrorCode.DEVICE_NOT_FOUND;
import static unnamed.ErrorCode.INVALID_ARGUMENTS;
import static unnamed.ErrorCode.NOT_INITIALIZED;

/**
 * Singleton entry point for reading media from the local media store, media servers, Facebook and cloud sources.
 *
 * The instance is created with {@link #getInstance(Context)} and afterwards available through
 * {@link #requireInstance()}.
 */
public class MediaManager {

    //Settings
    private static boolean enabled = true;
    /**
     * Used as both the core and the maximum pool size. With the unbounded queue, the pool never
     * holds more than this many threads; extra tasks wait in the queue.
     */
    private static int threadCount = 4;
    /**
     * Unit for the keep-alive of 2 passed to the pool, so idle threads exit after 2 seconds.
     */
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    private Context mContext;

    private static MediaManager instance;
    private DispatchProvider dispatchProvider;
    private MediaQueryManager mediaQuery;
    private DeviceMediaCache deviceBrowser;

    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;

    private FacebookManager facebookManager;
    /**
     * Gates browseContainer, browseCloudDirectory and playMedia. A FACEBOOK request passes this
     * check, but DispatchProvider rejects every type other than DROPBOX with INVALID_ARGUMENTS.
     */
    private Set<SourceType> allowedSources = new HashSet<SourceType>() {{
        add(SourceType.DROPBOX);
        add(SourceType.FACEBOOK);
    }};

    /**
     * Each holder must already have a registered instance. Otherwise its getInstance() returns
     * null and the call on it throws NullPointerException.
     */
    private MediaManager(Context context) {
        mContext = context;
        taskQueue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(threadCount,threadCount, 2L, timeUnit, taskQueue);
        // Lets core threads also time out, so an idle manager keeps no pool threads alive.
        executor.allowCoreThreadTimeOut(true);
        // One dispatch handle is fetched here and reused by every cloud call of this instance.
        this.dispatchProvider = ContentBridge.getInstance().getHandle();
        // The query session created here is passed to every local media query below.
        this.mediaQuery = MediaQueryHolder.getInstance().createMediaQuery(mContext);
        this.deviceBrowser = DeviceBrowserHolder.getInstance().createBrowserSession();
    }

    /**
     * Get singleton instance, creating it on first call.
     * @param context caller context
     * @return MediaManager instance.
     */
    public static MediaManager getInstance(Context context) {
        // A null context is rejected even when the instance already exists.
        if (context == null) {
            throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }

        // Only the context of the first successful call is kept; contexts passed later are
        // ignored.
        if (instance == null)
            instance = new MediaManager(context);

        return instance;
    }

    /**
     * Throws NOT_INITIALIZED until getInstance(Context) has succeeded once.
     */
    public static MediaManager requireInstance() {
        if (instance == null) {
            throw new ContextRuntimeException(NOT_INITIALIZED);
        }

        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Add a Media Server device under this interface and attach a MediaStatusListener callback
     * to this Device.
     * @param device Device to be attached.
     * @param listener A media status listener callback.
     */
    public void addDeviceWithListener(Device device, final MediaStatusListener listener) {
        // Unlike addDevice, a null or non-media-server device throws here instead of being
        // ignored.
        if (deviceBrowser == null || device == null || device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        DeviceBrowserHolder.getInstance().addDeviceWithListener(deviceBrowser, device, listener);
    }

    /**
     * Add a Media Server device under this interface to be scanned. Does nothing if the device
     * is not a media server.
     * @param device Device to be attached.
     */
    public void addDevice(Device device) throws ContextException {

        // Null devices, non-media-server devices and a missing browser session all return without
        // effect.
        if (deviceBrowser == null || device == null || device.getType() != DeviceType.MEDIASERVER)
            return;

        DeviceBrowserHolder.getInstance().addDevice(deviceBrowser, device);
    }

    /**
     * Remove a media server device from the browser session.
     *
     * @param device Device to be removed.
     */
    public void removeDevice(Device device) {

        // The device is passed on without a null or type check.
        if (deviceBrowser != null) {
            DeviceBrowserHolder.getInstance().removeDevice(deviceBrowser, device);
        }
    }

    /**
     * Returns all media files.
     */
    public Observable<MediaInfo> getAllMedia() {
        return MediaQueryHolder.getInstance().getAllMedia(mediaQuery);
    }

    /**
     * Returns recently added media files.
     */
    public Observable<MediaInfo> getRecentMedia() {
        return MediaQueryHolder.getInstance().getRecentMedia(mediaQuery);
    }

    /**
     * Returns media files marked as favorite.
     */
    public Observable<MediaInfo> getFavoriteMedia() {
        return MediaQueryHolder.getInstance().getFavoriteMedia(mediaQuery);
    }

    /**
     * Returns all albums.
     */
    public Observable<AlbumInfo> getAllAlbums() {
        return MediaQueryHolder.getInstance().getAllAlbums(mediaQuery);
    }

    /**
     * Returns the media in the given album.
     * @param album
     */
    public Observable<MediaInfo> getMediaInAlbum(AlbumInfo album) {
        return MediaQueryHolder.getInstance().getMediaInAlbum(mediaQuery, album);
    }

    /**
     * Returns albums by artist.
     */
    public Observable<AlbumInfo> getAlbumsByArtist() {
        return MediaQueryHolder.getInstance().getAlbumsByArtist(mediaQuery);
    }

    /**
     * Returns all media items inside a given album.
     * @param album
     */
    public Observable<MediaInfo> getAlbumMedia(AlbumInfo album) {
        return MediaQueryHolder.getInstance().getAlbumMedia(mediaQuery, album);
    }

    /**
     * Returns the albums of all artists.
     */
    public Observable<AlbumInfo> getAllArtists() {
        return MediaQueryHolder.getInstance().getAllArtists(mediaQuery);
    }

    /**
     * Returns the audio tracks in a given album.
     * @param album
     */
    public Observable<MediaInfo> getAlbumTracks(AlbumInfo album) {
        return MediaQueryHolder.getInstance().getAlbumTracks(mediaQuery, album);
    }

    /**
     * Returns all artists.
     */
    public Observable<ArtistInfo> getAllArtistsList() {
        return MediaQueryHolder.getInstance().getAllArtistsList(mediaQuery);
    }

    /**
     * Returns the albums of a given artist.
     * @param artist
     */
    public Observable<AlbumInfo> getArtistAlbums(ArtistInfo artist) {
        return MediaQueryHolder.getInstance().getArtistAlbums(mediaQuery, artist);
    }

    /**
     * Returns the media of a given artist.
     * @param artist
     */
    public Observable<MediaInfo> getArtistMedia(ArtistInfo artist) {
        return MediaQueryHolder.getInstance().getArtistMedia(mediaQuery, artist);
    }

    /**
     * Returns all playlists.
     */
    public Observable<PlaylistInfo> getAllPlaylists() {
        return MediaQueryHolder.getInstance().getAllPlaylists(mediaQuery);
    }

    /**
     * Returns all media items inside a given playlist.
     * @param playlist
     */
    public Observable<MediaInfo> getPlaylistMedia(PlaylistInfo playlist) {
        return MediaQueryHolder.getInstance().getPlaylistMedia(mediaQuery, playlist);
    }

    /**
     * Browse the media of the given media server.
     * @param listener Callback to be attached.
     * @param device DMS device.
     * @param cacheable Indicate if the request is cacheable or not.
     */
    public void browseMedia(MediaListener listener, final Device device, boolean cacheable)
            throws ContextException {

        if (listener == null || device == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(INVALID_ARGUMENTS, "given device is not DMS");

        DeviceBrowserHolder.getInstance().browseMedia(deviceBrowser, listener, device, cacheable);
    }

    /**
     * Browse the root directory of the given media server.
     * @param listener Callback to be attached.
     * @param device DMS device.
     * @param cacheable Indicate if the request is cacheable or not.
     */
    public void browseRoot(final DirectoryListener listener, final Device device, boolean cacheable)
            throws ContextException {

        if (listener == null || device == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        if (device.getType() != DeviceType.MEDIASERVER)
            throw new ContextRuntimeException(INVALID_ARGUMENTS, "given device is not DMS");

        DeviceBrowserHolder.getInstance().browseRoot(deviceBrowser, listener, device, cacheable);
    }

    /**
     * Browse a directory from a media server or from Dropbox. Directories of other sources are ignored.
     *
     * @param listener
     * @param directory
     * @param cacheable
     */
    public void browseDirectory(DirectoryListener listener, DirectoryInfo directory, boolean cacheable)
            throws ContextException {

        if (listener == null || directory == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // Directories of any other source type return without calling the listener.
        if (directory.getType() == SourceType.DMS) {
            browseMediaServerDirectory(listener, directory, cacheable);
        } else if (directory.getType() == SourceType.DROPBOX) {
            browseCloudDirectory(listener, directory, cacheable);
        }
    }

    /**
     * Browse a directory of a media server that is known to the device manager.
     *
     * @param listener
     * @param directory Directory from a media server.
     * @param cacheable Indicate if the request is cacheable or not.
     * @see #browseDirectory(DirectoryListener, DirectoryInfo, boolean)
     */
    @Deprecated
    public void browseMediaServerDirectory(final DirectoryListener listener, DirectoryInfo directory, boolean cacheable)
            throws ContextException {

        if (listener == null || directory == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        if (directory.getType() != SourceType.DMS)
            throw new ContextRuntimeException(INVALID_ARGUMENTS, "Directory given is not from DMS");

        // The server is looked up by the directory's owner id among currently available devices. A
        // server that is no longer listed gives the checked DEVICE_NOT_FOUND, while argument
        // errors are runtime exceptions.
        Device device = CastManager.getInstance().getAvailableDevices().get(directory.getOwnerId());

        if (device == null) {
            throw new ContextException(DEVICE_NOT_FOUND);
        }

        DeviceBrowserHolder.getInstance().browseDirectory(
                this.deviceBrowser,
                listener,
                directory,
                device,
                cacheable);
    }

    /**
     * Every Facebook query requires setFacebookToken to have succeeded first.
     */
    private void checkFacebookInitialized() {
        if (facebookManager == null)
            throw new ContextRuntimeException(NOT_INITIALIZED, "Not initialized for Facebook");
    }

    public Observable<MediaInfo> getFacebookPhotos(boolean cacheable){
        checkFacebookInitialized();

        return FacebookServiceHolder.getInstance().getPhotos(facebookManager, cacheable);
    }

    public Observable<MediaInfo> getFacebookVideos(boolean cacheable){
        checkFacebookInitialized();

        return FacebookServiceHolder.getInstance().getVideos(facebookManager, cacheable);
    }

    /**
     * getAlsoPhotos is handed on as the getPhotos flag of the holder.
     */
    public Observable<AlbumInfo> getFacebookAlbums(boolean cacheable, boolean getAlsoPhotos) {
        checkFacebookInitialized();

        return FacebookServiceHolder.getInstance().getAlbums(facebookManager, cacheable, getAlsoPhotos);
    }

    /**
     * Album media is served by the holder's getAlbumPhotos.
     */
    public Observable<MediaInfo> getFacebookAlbumMedia(AlbumInfo album, boolean cacheable) {
        checkFacebookInitialized();

        return FacebookServiceHolder.getInstance().getAlbumPhotos(facebookManager, album, cacheable);
    }

    /**
     * Browse the root of a cloud source.
     *
     * @param listener
     * @param source
     * @param cacheable Indicate if the request is cacheable or not.
     */
    public void browseContainer(DirectoryListener listener, SourceType source, boolean cacheable) {
        if (listener == null || source == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // Rejected before dispatch, so only DROPBOX and FACEBOOK reach the dispatcher.
        if (!allowedSources.contains(source))
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        ContentBridge.getInstance().browseContainer(dispatchProvider, listener, source, cacheable);
    }

    /**
     * Browse a directory of a cloud source.
     *
     * @param listener
     * @param dir
     * @param cacheable Indicate if the request is cacheable or not.
     */
    @Deprecated
    public void browseCloudDirectory(DirectoryListener listener, DirectoryInfo dir, boolean cacheable) {
        if (listener == null || dir == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // browseDirectory routes DROPBOX directories here; the type must still be in
        // allowedSources.
        if (!allowedSources.contains(dir.getType()))
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        ContentBridge.getInstance().browseDirectory(dispatchProvider, listener, dir, cacheable);
    }

    /**
     * Hand media from a cloud source to the dispatcher for playback.
     *
     * @param callback
     * @param subtrack
     */
    public void playMedia(MediaListener callback, MediaInfo subtrack) {

        if (callback == null || subtrack == null)
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        // The check uses the media's source type, not the listener's.
        if (!allowedSources.contains(subtrack.getSourceType()))
            throw new ContextRuntimeException(INVALID_ARGUMENTS);

        ContentBridge.getInstance().playMedia(dispatchProvider, callback, subtrack);
    }

    /**
     * Set the access token for Facebook, creating the Facebook manager on first use.
     * @param token Access token.
     */
    public void setFacebookToken(String token) {
        // TextUtils.isEmpty covers both null and "", and both throw INVALID_ARGUMENTS.
        if (!TextUtils.isEmpty(token)) {
            // The first token creates the Facebook manager; later tokens update that same manager.
            if (facebookManager == null) {
                facebookManager = FacebookServiceHolder.getInstance().createFacebookManager(token);
            } else {
                FacebookServiceHolder.getInstance().setAccessToken(facebookManager, token);
            }
        } else {
            throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }
    }

    /**
     * Set up the cloud directory browser with the given app key, app secret and access token.
     *
     * @param appKey
     * @param appSecret
     * @param accessToken
     * @param callback
     */
    public void requestAction(String appKey, String appSecret, String accessToken, ActionCallback callback) {
        // All three strings must be non-null and non-empty and the callback non-null.
        // DispatchProvider.addRemoteListener repeats the same check.
        if (appKey == null || appKey.equals("") || appSecret == null || appSecret.equals("") ||
            accessToken == null || accessToken.equals("") || callback == null) {
            throw new ContextRuntimeException(INVALID_ARGUMENTS);
        }

        // The first call creates the Dropbox directory browser; later calls reconfigure it with
        // the new credentials and callback.
        ContentBridge.getInstance().requestAction(dispatchProvider, appKey, appSecret, accessToken, callback);
    }
}
