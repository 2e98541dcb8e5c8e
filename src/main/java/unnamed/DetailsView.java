/*
 * Extends MediaView with a details screen's callbacks: it receives a selected
 * BaseSearchPresenter.Option, a ready StreamToken and a summary string, and is told to show a
 * playlist, album, artist or media item.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public interface DetailsView extends MediaView {

    void onOptionSelected(BaseSearchPresenter.Option option);

    void showPlaylist(PlaylistInfo playlist);

    void setSummary(String summary);

    void onStreamReady(StreamToken token);

    void showAlbum(AlbumInfo album);

    void showArtist(ArtistInfo artist);

    void showMediaInfo(MediaInfo media);
}
