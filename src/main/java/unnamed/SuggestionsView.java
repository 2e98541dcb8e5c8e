/*
 * Extends ClosableView with LanguageEntry results, QuickSuggest suggestions, loading and empty
 * states, and clearing of suggestions and selection.
 */
package unnamed;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.util.List;

public interface SuggestionsView extends ClosableView {
    
    void onSuggestionsCleared();
    
    void showResults(List<LanguageEntry> searchSubtitles);

    void showQuickSuggestions(List<QuickSuggest> quickSuggestions);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void clearSelection();
}
