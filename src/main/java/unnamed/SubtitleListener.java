/*
 * Adds callbacks for a loaded SubtitleInfo list and for clearing subtitles to ClosableView.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

public interface SubtitleListener extends ClosableView {

    void onSubtitlesLoaded(List<SubtitleInfo> subtitles);

    void onSubtitlesCleared();
}
