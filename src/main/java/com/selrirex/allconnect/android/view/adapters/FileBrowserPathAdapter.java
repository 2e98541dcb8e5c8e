/*
 * Keeps the chain of directories from the first level to the current one and shows each level as a
 * name. addDirectory appends a level unless its path is already present. popToLevel cuts the chain
 * back to a chosen index and returns that directory, and setDirectories replaces the chain.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.LinkedList;
import java.util.List;

public class FileBrowserPathAdapter extends RecyclerView.Adapter<FileBrowserPathAdapter.ViewHolder> {
	private final List<DirectoryInfo> directories = new LinkedList<>();

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view;
		view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_file_browser_path, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	public void onBindViewHolder(ViewHolder holder, int position) {
		final DirectoryInfo di = directories.get(position);
		holder.name.setText(di.getTitle());
		// Only the first entry hides its separator, so separators appear between names and never
		// before the first one.
		if (position == 0) {
			holder.pathSeparator.setVisibility(View.GONE);
		} else {
			holder.pathSeparator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewRecycled (ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.path_name) public TextView name;
		@InjectView(R.id.path_separator) public ImageView pathSeparator;
		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}

	@Override
	public int getItemCount() {
		return directories.size();
	}

	/**
	 * Paths are compared with equals against each entry in turn; a repeated path leaves the chain
	 * and its rows unchanged.
	 */
	public void addDirectory(DirectoryInfo di) {
		//check for duplicates
		for (DirectoryInfo current : directories) {
			if (current.getPath().equals(di.getPath())) {
				//got duplicate, return
				return;
			}
		}
		directories.add(di);
		notifyItemInserted(directories.size()-1);
	}

	/**
	 * Needs at least one entry. A negative level, or a chain of fewer than two entries, returns
	 * the first entry and removes nothing. Otherwise, with five entries and level 2, the loop
	 * drops indexes 4 and 3, notifies removal of 2 rows from index 3, and returns index 2; the
	 * level must not exceed the last index.
	 */
	public DirectoryInfo popToLevel(int level) {
		DirectoryInfo directory;
		if (level < 0 || directories.size() < 2) {
			directory = directories.get(0);
		} else {
			int numToPop = 0;
			while (level < (directories.size() - 1)) {
				directories.remove(directories.size() - 1); //remove last element
				numToPop ++;
			}

			notifyItemRangeRemoved(level+1, numToPop);
			directory = directories.get(level);
		}

		return directory;
	}

	/**
	 * A null or empty list is ignored, and no change notice is sent, so the caller must refresh
	 * the view.
	 */
	public void setDirectories(List<DirectoryInfo> dirs) {
		if (dirs != null && !dirs.isEmpty()) {
			directories.clear();
			directories.addAll(dirs);
		}
	}
}
