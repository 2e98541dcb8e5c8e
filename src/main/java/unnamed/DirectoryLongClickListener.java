/*
 * Captures an adapter and a directory so that a long press on that directory's item is passed,
 * with the pressed view, to the adapter's static onDirectoryLongClick.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * {@link View.OnLongClickListener} for a directory item of a {@link FileBrowserListGridAdapter}.
 */
public final class DirectoryLongClickListener implements View.OnLongClickListener {

	private final FileBrowserListGridAdapter adapter;
	private final DirectoryInfo directoryInfo;

	private DirectoryLongClickListener(FileBrowserListGridAdapter listAdapter, DirectoryInfo info) {
		adapter = listAdapter;
		directoryInfo = info;
	}

	/**
	 * Each call returns a new listener bound to the given adapter and directory.
	 */
	public static View.OnLongClickListener create(FileBrowserListGridAdapter listAdapter, DirectoryInfo info) {
		return new DirectoryLongClickListener(listAdapter, info);
	}

	@Override
	public boolean onLongClick(View view) {
		// The adapter's boolean tells Android whether the long click was consumed.
		return FileBrowserListGridAdapter.onDirectoryLongClick(adapter, directoryInfo, view);
	}
}
