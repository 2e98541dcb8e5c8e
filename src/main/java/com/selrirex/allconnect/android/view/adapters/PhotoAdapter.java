/*
 * Shows photos in a grid, where each cell loads its image and reports its position when tapped.
 * Items are appended one at a time or cleared all at once, and getItems exposes them read-only. A
 * holder's first bind waits for the image view to get a size before loading, while a holder that
 * has been recycled loads at once. Recycling also cancels any pending Picasso request for that
 * view.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ImageHelper;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
	// for touch events
	public interface PhotoClickListener {
		void onPhotoClicked(int position);
	}

	private PhotoClickListener listener;

	private final List<MediaInfo> items = new ArrayList<>();

	@Override
	public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view;
		view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.grid_item_photo, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final PhotoAdapter.ViewHolder holder, final int position) {

		// The tap reports the position captured at this bind, not a position looked up at tap
		// time.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && v == holder.itemView) {
					listener.onPhotoClicked(position);
				}
			}
		});

		final MediaInfo fi = items.get(position);

		// check if artworkUri exists, then use that instead
		String uriToUse = fi.getArtworkUri();
		// TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
		// item's own URI.
		if (TextUtils.isEmpty(uriToUse)) {
			uriToUse = fi.getUri();
		}

		// a fresh holder may not be laid out yet, so wait for a size before loading
		if (!holder.isRecycled()) {
			final String finalUriToUse = uriToUse;
			holder.getImageView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldL
						, int oldT, int oldR, int oldB) {
					// One nonzero dimension is enough; the listener removes itself first so the
					// image is requested only once.
					if (v.getWidth() > 0 || v.getHeight() > 0) {
						v.removeOnLayoutChangeListener(this);
						ImageHelper.loadImageWithPlaceholder((ImageView)v,
								finalUriToUse,
								R.drawable.photo_default);
					}
				}
			});
		} else {
			ImageHelper.loadImageWithPlaceholder(holder.getImageView(), uriToUse, R.drawable.photo_default);
		}
	}

	@Override
	public void onViewRecycled (ViewHolder holder) {
		super.onViewRecycled(holder);
		holder.setRecycled(true);
		// Cancelling stops a slow earlier load from landing in the view after it is bound to
		// another photo.
		Picasso.with(holder.getImageView().getContext()).cancelRequest(holder.getImageView());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setListener(PhotoClickListener listener) {
		this.listener = listener;
	}

	public void addItem(MediaInfo item) {
		items.add(item);
		notifyItemInserted(items.size()-1);
	}

	public void clear() {
		int size = items.size();
		items.clear();
		notifyItemRangeRemoved(0, size);
	}

	/**
	 * Returns a read-only view over the live list, so later adds and clears show through it.
	 */
	public List<MediaInfo> getItems() {
		return Collections.unmodifiableList(items);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@InjectView(android.support.design.R.id.image) ImageView image;
		private boolean recycled = false;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		public boolean isRecycled() {
			return recycled;
		}

		public void setRecycled(boolean recycled) {
			this.recycled = recycled;
		}

		public ImageView getImageView() {
			return image;
		}
	}
}
