/*
 * Extends ClosableView to show subtitle search results, report a chosen search entry or
 * SubtitleInfo, report errors, and hide subtitles.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

public interface SubtitleView extends ClosableView {

    void showSubtitles(final List<SearchSubtitles> subtitles);

    void onTrackSelected(SearchSubtitles searchSubtitles);

    void onSubtitleSelected(SubtitleInfo result);

    void onError(Throwable throwable);

    void onSubtitlesHidden();
}
