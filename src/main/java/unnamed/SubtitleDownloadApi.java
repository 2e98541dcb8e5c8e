package unnamed;

import rx.Observable;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.util.List;

/**
 * Searches and downloads subtitles.
 */
public interface SubtitleDownloadApi {

    /**
     * Downloads a subtitle item from opensub.
     *
     * @param subtitle a item grab form {@link SearchSubtitles}
     * @param mediaInfo the media associated to the subtitle
     *
     * @return the subtitle with all the possible information {@link SubtitleInfo}
     */
    Observable<SubtitleInfo> downloadSubtitle(SearchSubtitles subtitle, MediaInfo mediaInfo);

    /**
     * Quickly search which subtitle is available for this particular movie
     *
     * @param languageId opensub language ID
     * @param quickSuggest the suggestion whose IMDb id is searched for
     * @return a list containing all the subtitles available.
     */
    Observable<List<SearchSubtitles>> searchSubtitles2(final String languageId, final QuickSuggest quickSuggest);
}
