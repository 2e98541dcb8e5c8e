/*
 * Extends MediaView with artist callbacks: a load passes an ArtistInfo, an int and a StreamToken;
 * add and remove pass the ArtistInfo alone; errors pass a MessageException.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

public interface ArtistListener extends MediaView {

    void onError(MessageException cause);

    void onArtistLoaded(ArtistInfo artist, int x, StreamToken token);

    void onArtistAdded(ArtistInfo artist);

    void onArtistRemoved(ArtistInfo artist);
}
