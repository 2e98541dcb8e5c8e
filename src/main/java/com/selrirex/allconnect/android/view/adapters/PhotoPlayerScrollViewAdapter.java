/*
 * Shows the photos behind a ViewPager as thumbnails and marks the pager's current page with an
 * overlay image. Each bind uses the artwork URI or else the item URI. A Dropbox item with neither
 * asks MediaManager for its media info and loads the returned URI when the callback arrives.
 * loadImage either loads at once or waits for the image view's first sized layout, setItems
 * replaces the whole list, and recycling cancels any pending Picasso request.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v4.view.ViewPager;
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
import java.util.List;

import unnamed.ImageHelper;
import unnamed.MediaListener;
import unnamed.MediaManager;
import unnamed.SourceType;

/**
 * A scroll view adapter that loads photos and marks the pager's current item with an overlay.
 */
public class PhotoPlayerScrollViewAdapter extends RecyclerView.Adapter<PhotoPlayerScrollViewAdapter.ViewHolder> {
	private final List<MediaInfo> items = new ArrayList<>();
	private final ViewPager pager;

	public PhotoPlayerScrollViewAdapter(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view;
		view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.square_image_player, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final MediaInfo fi = items.get(position);

		// check if artworkUri exists, then use that instead
		String uriToUse = fi.getArtworkUri();
		if (TextUtils.isEmpty(uriToUse)) {
			uriToUse = fi.getUri();
		}

		// Only Dropbox items are fetched this way; an item from another source with no URI goes to
		// loadImage with the empty value.
		if (TextUtils.isEmpty(uriToUse) && fi.getSourceType() == SourceType.DROPBOX) {
			// show a loading icon while waiting for a URI from dropbox.
			if (ImageHelper.isLaidOut(holder.image))
				Picasso.with(holder.image.getContext()).load(R.drawable.photo_default).into(holder.image);

			MediaManager.requireInstance().playMedia(new MediaListener() {
				@Override
				public void onMediaInfo(MediaInfo info) {
					loadImage(holder, info.getUri());
				}

				// An error is ignored, so the cell keeps whatever it last showed.
				@Override
				public void onError(int error) {

				}
			}, fi);
		} else {
			loadImage(holder, uriToUse);
		}

		// The overlay is set only while binding, so it moves to a new page only when the caller
		// rebinds the rows.
		if (position == pager.getCurrentItem()) {
			holder.overlayImage.setVisibility(View.VISIBLE);
		} else {
			holder.overlayImage.setVisibility(View.GONE);
		}
	}

	private void loadImage(final ViewHolder holder, final String uriToUse) {
		// When the view has no layout yet, the load waits for the first layout pass that gives it
		// a nonzero width or height, and then the listener removes itself.
		if (!ImageHelper.isLaidOut(holder.image)) {
			holder.image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldL
						, int oldT, int oldR, int oldB) {
					if (v.getWidth() > 0 || v.getHeight() > 0) {
						v.removeOnLayoutChangeListener(this);
						ImageHelper.loadImageWithPlaceholder((ImageView)v,
								uriToUse,
								R.drawable.photo_default);
					}
				}
			});
		} else {
			ImageHelper.loadImageWithPlaceholder(holder.image, uriToUse, R.drawable.photo_default);
		}
	}

	@Override
	public void onViewRecycled (ViewHolder holder) {
		super.onViewRecycled(holder);
		Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Copies the given list into the adapter's own list and rebinds every row; a null list throws
	 * from addAll after the old items are cleared.
	 */
	public void setItems(List<MediaInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Out-of-range positions, such as -1 or getItemCount(), return null instead of throwing.
	 */
	public MediaInfo getItemAt(int position) {
		if (position >= 0 && position < getItemCount()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@InjectView(android.support.design.R.id.image) ImageView image;
		@InjectView(R.id.overlay_image) ImageView overlayImage;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}
}
