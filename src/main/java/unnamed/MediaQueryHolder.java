package unnamed;

import android.content.Context;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public abstract class MediaQueryHolder {

    private static volatile MediaQueryHolder instance;

    /**
     * MediaManager calls this once and passes the returned session as the provider argument of
     * every query below.
     */
    protected abstract MediaQueryManager createMediaQuery(Context context);

    /**
     * Each query returns a result stream over the given session. MediaManager never passes a null
     * session, though the session may itself be null if creation returned null.
     */
    protected abstract ResultStream<MediaInfo> getAllMedia(MediaQueryManager provider);

    protected abstract ResultStream<MediaInfo> getRecentMedia(MediaQueryManager provider);

    protected abstract ResultStream<MediaInfo> getFavoriteMedia(MediaQueryManager provider);

    protected abstract ResultStream<AlbumInfo> getAllAlbums(MediaQueryManager provider);

    protected abstract ResultStream<MediaInfo> getMediaInAlbum(MediaQueryManager provider, AlbumInfo album);

    protected abstract ResultStream<AlbumInfo> getAlbumsByArtist(MediaQueryManager provider);

    protected abstract ResultStream<AlbumInfo> getAllArtists(MediaQueryManager provider);

    protected abstract ResultStream<MediaInfo> getAlbumTracks(MediaQueryManager provider, AlbumInfo album);

    protected abstract ResultStream<MediaInfo> getAlbumMedia(MediaQueryManager provider, AlbumInfo album);

    protected abstract ResultStream<ArtistInfo> getAllArtistsList(MediaQueryManager provider);

    protected abstract ResultStream<AlbumInfo> getArtistAlbums(MediaQueryManager provider, ArtistInfo artist);

    protected abstract ResultStream<MediaInfo> getArtistMedia(MediaQueryManager provider, ArtistInfo artist);

    protected abstract ResultStream<PlaylistInfo> getAllPlaylists(MediaQueryManager provider);

    protected abstract ResultStream<MediaInfo> getPlaylistMedia(MediaQueryManager provider, PlaylistInfo playlist);

    /**
     * When no instance is set, initializes MediaQueryManager so its static initializers can
     * register one. Exceptions are logged rather than thrown, so callers must expect a null
     * return.
     */
    public static MediaQueryHolder getInstance() {
        MediaQueryHolder localInstance = instance;
        if (localInstance == null) {
            try {
                Class.forName(MediaQueryManager.class.getName(), true, MediaQueryManager.class.getClassLoader());
            } catch (Exception e) {
                Log2.error("Error: " + e.getMessage());
            }
            // Re-read after initialization; null if registration did not happen.
            localInstance = instance;
        }

        return localInstance;
    }

    /**
     * Registration can happen once; repeating it throws IllegalStateException.
     */
    public static void setInstance(MediaQueryHolder instance) {
        if (MediaQueryHolder.instance != null) {
            throw new IllegalStateException();
        }

        MediaQueryHolder.instance = instance;
    }
}
