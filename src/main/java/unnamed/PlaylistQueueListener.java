/*
 * Adds queue clearing, a full item list update and an index change to PlaybackListener,
 * redeclaring onQueueChanged unchanged.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface PlaylistQueueListener extends PlaybackListener {

    void onQueueCleared();

    void onQueueUpdated(List<MediaInfo> items);

    @Override
    void onQueueChanged(ReceiverError state);

    void onQueueIndexChanged(int e);
}
