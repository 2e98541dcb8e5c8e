/*
 * Extends MediaView with album callbacks: a load passes an AlbumInfo, position and StreamToken;
 * add and remove pass only the AlbumInfo; errors arrive as a MessageException.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

public interface AlbumListener extends MediaView {

    void onError(MessageException cause);

    void onAlbumLoaded(AlbumInfo album, int position, StreamToken token);

    void onAlbumAdded(AlbumInfo album);

    void onAlbumRemoved(AlbumInfo album);
}
