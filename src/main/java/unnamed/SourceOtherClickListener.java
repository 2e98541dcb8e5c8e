/*
 * Forwards a row click for one source, identified by the id captured at creation, to the adapter's
 * static invokeRowClicked.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.SupportedSourcesListAdapter;

/**
 * {@link android.view.View.OnClickListener} forwarding row clicks of a source to
 * {@link SupportedSourcesListAdapter}.
 */
public final class SourceOtherClickListener implements View.OnClickListener {

	private final SupportedSourcesListAdapter adapter;
	/**
	 * Identifies the source row this listener was created for.
	 */
	private final String sourceId;

	private SourceOtherClickListener(SupportedSourcesListAdapter listAdapter, String id) {
		adapter = listAdapter;
		sourceId = id;
	}

	public static View.OnClickListener create(SupportedSourcesListAdapter listAdapter, String id) {
		return new SourceOtherClickListener(listAdapter, id);
	}

	@Override
	public void onClick(View view) {
		// Passes the clicked view along with the id.
		SupportedSourcesListAdapter.invokeRowClicked(adapter, sourceId, view);
	}

}
