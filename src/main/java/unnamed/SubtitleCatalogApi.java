package unnamed;

import rx.Observable;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.util.List;

/**
 * Catalogue queries against the subtitle server; both results arrive through Observables.
 */
public interface SubtitleCatalogApi {
    /**
     * Returns a list of {@linkplain QuickSuggest} items for the given title.
     *
     * @param language the subtitle language
     * @param title to search for a particular video
     * @return a list of quick suggest items
     */
    Observable<List<QuickSuggest>> quickSuggest(final String language, final String title);

    /**
     * Grab all the sub languages available. Once fetched, the result is cached in memory.
     *
     * @return all the language available in opensub.
     */
    public Observable<List<LanguageEntry>> getSubLanguages();
}
