/*
 * Registry for the single implementation that answers local media-library queries as rx
 * Observables. These cover all, recent and favorite media, albums, artists, playlists and their
 * contents. The implementation first creates a MediaQueryManager for a Context, and that object is
 * then passed as provider to each query method. getInstance initializes the MediaQueryManager
 * class on first access so its static code can call setInstance, then returns whatever the field
 * holds.
 */
package unnamed;

import rx.Observable;
import android.content.Context;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public abstract class MediaQueryHolder {

    /**
     * Volatile, so a registration made on one thread is seen by getInstance on another.
     */
    private static volatile MediaQueryHolder instance;

    /**
     * MediaManager calls this once, in its constructor, and reuses the result for every query.
     */
    protected abstract MediaQueryManager createMediaQuery(Context context);

    protected abstract Observable<MediaInfo> getAllMedia(MediaQueryManager provider);

    protected abstract Observable<MediaInfo> getRecentMedia(MediaQueryManager provider);

    protected abstract Observable<MediaInfo> getFavoriteMedia(MediaQueryManager provider);

    protected abstract Observable<AlbumInfo> getAllAlbums(MediaQueryManager provider);

    protected abstract Observable<MediaInfo> getMediaInAlbum(MediaQueryManager provider, AlbumInfo album);

    protected abstract Observable<AlbumInfo> getAlbumsByArtist(MediaQueryManager provider);

    protected abstract Observable<AlbumInfo> getAllArtists(MediaQueryManager provider);

    protected abstract Observable<MediaInfo> getAlbumTracks(MediaQueryManager provider, AlbumInfo album);

    protected abstract Observable<MediaInfo> getAlbumMedia(MediaQueryManager provider, AlbumInfo album);

    protected abstract Observable<ArtistInfo> getAllArtistsList(MediaQueryManager provider);

    protected abstract Observable<AlbumInfo> getArtistAlbums(MediaQueryManager provider, ArtistInfo artist);

    protected abstract Observable<MediaInfo> getArtistMedia(MediaQueryManager provider, ArtistInfo artist);

    protected abstract Observable<PlaylistInfo> getAllPlaylists(MediaQueryManager provider);

    protected abstract Observable<MediaInfo> getPlaylistMedia(MediaQueryManager provider, PlaylistInfo playlist);

    /**
     * Reads the field into a local once so the null check and the return use the same value. On
     * null it loads and initializes MediaQueryManager and reads again, returning null if nothing
     * registered.
     */
    public static MediaQueryHolder getInstance() {
        MediaQueryHolder localInstance = instance;
        if (localInstance == null) {
            try {
                Class.forName(MediaQueryManager.class.getName(), true, MediaQueryManager.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            localInstance = instance;
        }

        return localInstance;
    }

    /**
     * A second registration throws IllegalStateException, so the first implementation stays in
     * place.
     */
    public static void setInstance(MediaQueryHolder instance) {
        if (MediaQueryHolder.instance != null) {
            throw new IllegalStateException();
        }

        MediaQueryHolder.instance = instance;
    }
}
