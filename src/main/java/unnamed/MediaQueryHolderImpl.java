package unnamed;

import rx.Observable;
import android.content.Context;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

/**
 * The MediaStore queries behind the holder's names; MediaQueryManager registers it in its static
 * initializer. Photos: getAllAlbums (buckets), getMediaInAlbum, getRecentMedia (all images).
 * Videos: getAlbumsByArtist (buckets), getAlbumMedia, getFavoriteMedia (all videos). Music:
 * getAllArtists (albums), getAlbumTracks, getArtistAlbums, getAllArtistsList, getArtistMedia,
 * getAllMedia (all audios), getAllPlaylists, getPlaylistMedia.
 */
final class MediaQueryHolderImpl extends MediaQueryHolder {

    @Override
    protected MediaQueryManager createMediaQuery(Context context) {
        return MediaQueryManager.getInstance(context);
    }

    @Override
    protected Observable<MediaInfo> getAllMedia(MediaQueryManager provider) {
        return provider.getAudios();
    }

    @Override
    protected Observable<MediaInfo> getRecentMedia(MediaQueryManager provider) {
        return provider.getImages();
    }

    @Override
    protected Observable<MediaInfo> getFavoriteMedia(MediaQueryManager provider) {
        return provider.getVideos();
    }

    @Override
    protected Observable<AlbumInfo> getAllAlbums(MediaQueryManager provider) {
        return provider.getImageBuckets();
    }

    @Override
    protected Observable<MediaInfo> getMediaInAlbum(MediaQueryManager provider, AlbumInfo album) {
        return provider.getImagesInAlbum(album);
    }

    @Override
    protected Observable<AlbumInfo> getAlbumsByArtist(MediaQueryManager provider) {
        return provider.getVideoAlbums();
    }

    @Override
    protected Observable<AlbumInfo> getAllArtists(MediaQueryManager provider) {
        return provider.getAlbums();
    }

    @Override
    protected Observable<MediaInfo> getAlbumTracks(MediaQueryManager provider, AlbumInfo album) {
        return provider.getAudiosInAlbum(album);
    }

    @Override
    protected Observable<MediaInfo> getAlbumMedia(MediaQueryManager provider, AlbumInfo album) {
        return provider.getVideosInAlbum(album);
    }

    @Override
    protected Observable<ArtistInfo> getAllArtistsList(MediaQueryManager provider) {
        return provider.getArtists();
    }

    @Override
    protected Observable<AlbumInfo> getArtistAlbums(MediaQueryManager provider, ArtistInfo artist) {
        return provider.getAlbumsByArtist(artist);
    }

    @Override
    protected Observable<MediaInfo> getArtistMedia(MediaQueryManager provider, ArtistInfo artist) {
        return provider.getTracksByArtist(artist);
    }

    @Override
    protected Observable<PlaylistInfo> getAllPlaylists(MediaQueryManager provider) {
        return provider.getPlaylists();
    }

    @Override
    protected Observable<MediaInfo> getPlaylistMedia(MediaQueryManager provider, PlaylistInfo playlist) {
        return provider.getPlaylistTracks(playlist);
    }
}
