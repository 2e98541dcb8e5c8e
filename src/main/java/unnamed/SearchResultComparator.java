/*
 * Orders search options by delegating each comparison to the adapter's static compareResults,
 * passing the adapter captured at creation.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.SearchListAdapter;

import java.util.Comparator;

public final class SearchResultComparator implements Comparator {

	private final SearchListAdapter adapter;

	private SearchResultComparator(SearchListAdapter listAdapter) {
		adapter = listAdapter;
	}

	public static Comparator create(SearchListAdapter listAdapter) {
		return new SearchResultComparator(listAdapter);
	}

	@Override
	public int compare(Object first, Object second) {
		// Both arguments are cast to Option, so sorting anything else throws ClassCastException.
		return SearchListAdapter.compareResults(adapter, (BaseSearchPresenter.Option)first, (BaseSearchPresenter.Option)second);
	}

}
