package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link PagerAdapter} implementation used for displaying a list of media images.
 */
public class MediaPagerAdapter extends PagerAdapter {

	/**
	 * The adapter's own list; setMedia replaces its contents rather than keeping the caller's
	 * list.
	 */
	private final List<MediaInfo> mediaItems = new ArrayList<MediaInfo>();

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Every page gets a new ImageView; views are not reused between pages.
		final ImageView imageView = new ImageView(container.getContext());
		final MediaInfo mediaInfo = mediaItems.get(position);

		// Store the media's position & ID to the view's tag for later use.
		imageView.setTag(R.id.TAG_VIEW_POSITION, position);
		// getItemPosition unboxes both tags to int, so they must stay Integer values.
		imageView.setTag(R.id.TAG_MEDIA_ID, mediaInfo.getId());

		final String uri = mediaInfo.getUri();
		Logger.log("uri=%s", uri);

		if (!ImageHelper.isLaidOut(imageView)) {
			imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(final View v, final int left, final int top, final int right,
				                           final int bottom, final int oldLeft, final int oldTop, final int oldRight,
				                           final int oldBottom) {
					// Removed first so the image loads once, not on every later layout.
					v.removeOnLayoutChangeListener(this);
					ImageHelper.loadImageWithPlaceholder((ImageView)v, uri, R.drawable.photo_default);
					// Only Dropbox media with an empty URI has its info fetched, followed by
					// another load.
					if (TextUtils.isEmpty(uri) && mediaInfo.getSourceType() == SourceType.DROPBOX) {
						loadMedia(imageView, uri, R.drawable.photo_default, mediaInfo);
					}
				}
			});
		} else {
			ImageHelper.loadImageWithPlaceholder(imageView, uri, R.drawable.photo_default);
			if (TextUtils.isEmpty(uri) && mediaInfo.getSourceType() == SourceType.DROPBOX) {
				loadMedia(imageView, uri, R.drawable.photo_default, mediaInfo);
			}
		}

		// Added at index 0; the pager maps views to pages through isViewFromObject, not child
		// order.
		container.addView(imageView, 0);

		return imageView;
	}

	private void loadMedia(final ImageView imageView, final String uri, @DrawableRes int placeholder, MediaInfo info) {
		// The result comes back through the listener; errors are ignored and the view keeps what
		// it already shows.
		MediaManager.requireInstance().playMedia(new MediaListener() {
			@Override public void onMediaInfo(final MediaInfo mediaInfo) {
				ImageHelper.loadImageWithPlaceholder(imageView, mediaInfo.getUri(), placeholder);
			}
			@Override public void onError(final int error) {
			}
		}, info);
	}

	/**
	 * Copies the entries, so later changes to photoList are not seen; notifyDataSetChanged makes
	 * the pager query getItemPosition for each live page.
	 */
	public void setMedia(final List<MediaInfo> photoList) {
		mediaItems.clear();
		mediaItems.addAll(photoList);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// The object is the view returned by instantiateItem.
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return mediaItems.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(final Object object) {
		final View view = ((View)object);
		// Example: list [A id 7, B id 9], view for B tagged (1, 9); after A is removed, index 1 is
		// out of range, so the search returns 0.
		final int position = ((int)view.getTag(R.id.TAG_VIEW_POSITION));
		final int mediaId = ((int)view.getTag(R.id.TAG_MEDIA_ID));

		/*
		 * The stored position is valid only if the media's ID at that position still matches the view's tag.
		 */
		if (position >= mediaItems.size() || position < 0 || mediaId != mediaItems.get(position).getId()) {
			// Get the new position based on the media's ID.
			return findMediaById(mediaId);
		} else {
			// The stored index still holds the same media ID, so the page stays in place.
			return POSITION_UNCHANGED;
		}
	}

	private int findMediaById(final int mediaId) {
		// Returned as is when no media has the ID, telling the pager to drop the page.
		int mediaPosition = POSITION_NONE;
		// Linear scan; with duplicate IDs the first match wins.
		for (int i = 0; i < mediaItems.size(); ++i) {
			final MediaInfo mediaInfo = mediaItems.get(i);
			if (mediaInfo.getId() == mediaId) {
				mediaPosition = i;
				break;
			}
		}

		// POSITION_NONE means the media has been removed; otherwise it is the media's new position.
		return mediaPosition;
	}

	/**
	 * Gets the {@link MediaInfo} at the given position.
	 *
	 * @param position
	 *			The position index.
	 * @return  The MediaInfo instance at the position. If the index is out of range, the method returns null.
	 */
	@Nullable
	public MediaInfo getMediaAt(int position) {
		// Out-of-range positions, including negatives, return null instead of throwing.
		return position >= 0 && position < getCount() ? mediaItems.get(position) : null;
	}
}
