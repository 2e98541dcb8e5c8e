/*
 * Forwards a click on a file-browser item to the adapter's static onItemClick, along with the item
 * captured at creation and the clicked view.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;

/**
 * {@link android.view.View.OnClickListener} implementation for {@link FileBrowserListGridAdapter}.
 */
public final class FileBrowserClickListener implements View.OnClickListener {

	private final FileBrowserListGridAdapter adapter;
	/**
	 * Typed Object, so one listener class serves any kind of item the adapter binds.
	 */
	private final Object tag;

	private FileBrowserClickListener(FileBrowserListGridAdapter listAdapter, Object item) {
		adapter = listAdapter;
		tag = item;
	}

	public static View.OnClickListener create(FileBrowserListGridAdapter listAdapter, Object item) {
		return new FileBrowserClickListener(listAdapter, item);
	}

	@Override
	public void onClick(View v) {
		FileBrowserListGridAdapter.onItemClick(adapter, tag, v);
	}
}
