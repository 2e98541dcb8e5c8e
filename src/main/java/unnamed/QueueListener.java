/*
 * Extends PlaybackListener with a loaded item list, shuffle and repeat changes, item selection
 * with its index, and index changes; onCompletion is redeclared unchanged.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface QueueListener extends PlaybackListener {

    void onQueueLoaded(List<MediaInfo> items);

    void onShuffleChanged(boolean enabled);

    void onItemSelected(MediaInfo item, int index);

    void onRepeatChanged(int repeatMode);

    void onIndexChanged(int index);

    @Override
    void onCompletion();
}
