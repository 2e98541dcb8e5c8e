/*
 * Emits search suggestion strings for a query in the given locale.
 */
package unnamed;

import rx.Observable;

public interface SuggestionSource {
    Observable<String> suggest(String query, String currentLocale);
}
