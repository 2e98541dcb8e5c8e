/*
 * Shows a flat list of media files and directories as grid cells or list rows, and routes taps,
 * long presses and queue-button presses to one ItemActionListener. Callers fill the list with
 * addItems and empty it with clear. Each bind checks the item's runtime type to choose the icon,
 * title and subtitle. The viewType field drives the layout choice, holder creation, and whether
 * long-press handlers are attached, which happens only in grid mode.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.layouts.FileExtensionLayout;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.DirectoryLongClickListener;
import unnamed.FileBrowserClickListener;
import unnamed.MediaLongClickListener;

public class FileBrowserListGridAdapter extends RecyclerView.Adapter<FileBrowserListGridAdapter.ViewHolder> {
	private final List<Object> items = new ArrayList<>();
	/**
	 * 1 selects the grid layout and long-press handlers; any other value selects the list layout.
	 */
	private int viewType;
	private ItemActionListener listener;

	public interface ItemActionListener {
		void onItemClick(Object item);
		void onQueueMedia(MediaInfo media);
		void onMediaLongPressed(MediaInfo fi, View v);
		void onDirectoryLongPressed(DirectoryInfo di, View view);
		void onQueueDirectory(DirectoryInfo di);
	}

	public FileBrowserListGridAdapter(int viewType) {
		this.viewType = viewType;
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view;
		// The viewType argument comes from getItemViewType, which returns the field, so every row
		// created at one time shares one layout.
		if (viewType == 1) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.grid_item_file_browser, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_file_browser, parent, false);
		}

		return new ViewHolder(view, this.viewType);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Object obj = items.get(position);
		if (obj instanceof MediaInfo) {
			final MediaInfo fi = (MediaInfo)obj;
			// Android's MimeTypeMap maps, for example, image/jpeg to jpg, which the icon then
			// shows; for an unknown MIME type the result can be null.
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(fi.getMimeType());
			holder.icon.setImageResource(R.drawable.file_browser_file);
			holder.icon.setExtension(ext);

			// Only layouts that contain a queue button get one, and its visibility and listener
			// are set again on every bind.
			if (holder.queueBtn != null) {
				holder.queueBtn.setVisibility(View.VISIBLE);
				holder.queueBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null && v == holder.queueBtn) {
							listener.onQueueMedia(fi);
						}
					}
				});
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && v == holder.itemView) {
						listener.onItemClick(fi);
					}
				}
			});

			holder.title.setText(fi.getTitle());

			// The date part starts with " - " so it reads after the size, giving the size, then "
			// - ", then the MM-dd-yyyy date; without a date only the size is shown.
			StringBuilder subtitle = new StringBuilder();
			if (fi.getDateAdded() != null) {
				subtitle.append(" - " + new SimpleDateFormat("MM-dd-yyyy").format(fi.getDateAdded()));
			}
			if (holder.subtitle != null) {
				String sub = AppUtils.formatFileSize(fi.getSize(), true) + subtitle.toString();
				holder.subtitle.setText(sub);
			}
			if (viewType == 1) {
				//if this is a grid, add a long press listener
				holder.itemView.setOnLongClickListener(MediaLongClickListener.create(this, fi, holder));
			}
		} else if (obj instanceof DirectoryInfo) {
			final DirectoryInfo di = (DirectoryInfo)obj;
			if (holder.queueBtn != null) {
				holder.queueBtn.setVisibility(View.VISIBLE);
				holder.queueBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null && v == holder.queueBtn) {
							listener.onQueueDirectory(di);
						}
					}
				});
			}
			holder.icon.setExtension(""); //hide icon text, show directory icon
			holder.icon.setImageResource(R.drawable.file_browser_folder);
			holder.title.setText(di.getTitle());
			if (holder.subtitle != null) {
				holder.subtitle.setText(di.getPath());
			}
			// Unlike media rows, the directory tap handler comes from FileBrowserClickListener and
			// carries the DirectoryInfo itself.
			holder.itemView.setOnClickListener(FileBrowserClickListener.create(this, obj));
			if (viewType == 1) {
				//if this is a grid, add a long press listener
				holder.itemView.setOnLongClickListener(DirectoryLongClickListener.create(this, di));
			}
		}
	}

	/**
	 * Entry points that MediaLongClickListener, FileBrowserClickListener and
	 * DirectoryLongClickListener use to reach the private handlers below.
	 */
	public static boolean onMediaLongClick(FileBrowserListGridAdapter adapter, MediaInfo fi, ViewHolder holder, View v) {
		return adapter.onMediaLongClick(fi, holder, v);
	}

	public static void onItemClick(FileBrowserListGridAdapter adapter, Object item, View v) {
		adapter.onItemClicked(item, v);
	}

	public static boolean onDirectoryLongClick(FileBrowserListGridAdapter adapter, DirectoryInfo di, View v) {
		return adapter.onDirectoryLongClick(di, v);
	}

	/**
	 * Always returns true, so the long press counts as handled even when no listener is set; the
	 * listener gets the row's itemView rather than v.
	 */
	private boolean onMediaLongClick(MediaInfo fi, ViewHolder holder, View v) {
		if (listener != null) {
			listener.onMediaLongPressed(fi, holder.itemView);
		}

		return true;
	}

	private void onItemClicked(Object item, View v) {
		if (listener != null) {
			listener.onItemClick(item);
		}
	}

	/**
	 * Returns false when no listener is set, so the long press is left unconsumed.
	 */
	private boolean onDirectoryLongClick(DirectoryInfo di, View v) {
		if (listener != null) {
			listener.onDirectoryLongPressed(di, v);
			return true;
		}

		return false;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@InjectView(android.support.design.R.id.title) TextView title;
		@InjectView(R.id.subtitle)
		@Optional
		TextView subtitle;
		@InjectView(R.id.icon)
		FileExtensionLayout icon;
		@InjectView(R.id.queue_btn)
		@Optional
		ImageView queueBtn;
		public int viewType;

		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			this.viewType = viewType;
			ButterKnife.inject(this, itemView);
		}
	}

	@Override
	public int getItemViewType (int position) {
		return viewType;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The old size is read before clearing so the removal notice covers every former row; an empty
	 * list sends a range of zero.
	 */
	public void clear() {
		int size = items.size();
		items.clear();
		notifyItemRangeRemoved(0, size);
	}

	/**
	 * Appends in the set's iteration order without checking for entries already held. With 3 items
	 * held and 2 added, it notifies an insert of 2 rows starting at 3; an empty set changes
	 * nothing and sends no notice.
	 */
	public void addItems(Set<Object> items) {
		if (!items.isEmpty()) {
			int size = this.items.size();
			for (Object item : items) {
				this.items.add(item);
			}
			notifyItemRangeInserted(size, this.items.size() - size);
		}
	}

	/**
	 * Sends no change notice; rows already created keep their old layout until the caller
	 * refreshes the adapter.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

}
