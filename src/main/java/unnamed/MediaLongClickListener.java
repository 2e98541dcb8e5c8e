/*
 * Captures an adapter, a media item and its view holder so that a long press is passed to the
 * adapter's static onMediaLongClick with the pressed view.
 */
package unnamed;

import android.view.View;

import com.selrirex.allconnect.android.view.adapters.FileBrowserListGridAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * {@link View.OnLongClickListener} for a media item of a {@link FileBrowserListGridAdapter}.
 */
public final class MediaLongClickListener implements View.OnLongClickListener {

	private final FileBrowserListGridAdapter adapter;
	private final MediaInfo mediaInfo;
	/**
	 * Handed to onMediaLongClick unchanged, together with the media item.
	 */
	private final FileBrowserListGridAdapter.ViewHolder holder;

	private MediaLongClickListener(FileBrowserListGridAdapter listAdapter, MediaInfo info, FileBrowserListGridAdapter.ViewHolder viewHolder) {
		adapter = listAdapter;
		mediaInfo = info;
		holder = viewHolder;
	}

	/**
	 * Each call returns a new listener bound to the given adapter, media item and holder.
	 */
	public static View.OnLongClickListener create(FileBrowserListGridAdapter listAdapter, MediaInfo info, FileBrowserListGridAdapter.ViewHolder viewHolder) {
		return new MediaLongClickListener(listAdapter, info, viewHolder);
	}

	@Override
	public boolean onLongClick(View view) {
		// The adapter's boolean tells Android whether the long click was consumed.
		return FileBrowserListGridAdapter.onMediaLongClick(adapter, mediaInfo, holder, view);
	}

}
