/*
 * Supplies, as an observable, the subtitle entries available for a given media item.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

public interface SubtitleProvider {
   public Observable<List<SubtitleInfo>> getSubtitles(MediaInfo media);
}
