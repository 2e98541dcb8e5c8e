/*
 * Binds photo or video album rows in a RecyclerView. onBindViewHolder casts the holder and hands
 * it to bindAlbum, which fills the title, a pluralized item count, a thumbnail and two click
 * listeners. The mode given to the constructor picks the plurals resource, the fallback drawable
 * and the image-loading call. Photo mode also hides the queue button.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

/**
 * {@link AlbumInfoAdapter} for photo and video albums.
 */
public class AlbumMediaAdapter extends AlbumInfoAdapter {

	/**
	 * Kind of media the albums of an {@link AlbumMediaAdapter} hold.
	 */
	public enum MediaKind {
		PHOTO, VIDEO
	}

	/**
	 * Fixed at construction; every bind consults it.
	 */
	private final MediaKind mode;

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		bindAlbum((AlbumInfoAdapter.ViewHolder)holder, position);
	}

	public AlbumMediaAdapter(final MediaKind mode) {
		this.mode = mode;
	}

	public void bindAlbum(final ViewHolder holder, final int position) {
		final AlbumInfo albumInfo = albums.get(position);

		// Title
		holder.title.setText(albumInfo.getTitle());

		// Subtitle
		final int size = albumInfo.getSize();
		// A size of zero or less clears the subtitle, so a recycled row does not keep the previous
		// album's count. For example, size 3 in PHOTO mode formats the numberOfPhotos plural for
		// quantity 3 with the number 3.
		if (size > 0) {
			final String albumSize = mode == MediaKind.PHOTO
					? holder.albumArt.getResources().getQuantityString(R.plurals.numberOfPhotos, size, size)
					: holder.albumArt.getResources().getQuantityString(R.plurals.numberOfVideos, size, size);
			holder.subtitle.setText(albumSize);
		} else {
			holder.subtitle.setText("");
		}

		// Thumb
		final String artUrl = albumInfo.getArtUrl();
		// The drawable is final, so the layout listener below can capture it.
		final int drawable;
		if (mode == MediaKind.VIDEO) {
			drawable = R.drawable.video_default;
		} else {
			// Photo rows never show the queue button.
			holder.queueBtn.setVisibility(View.GONE);
			drawable = R.drawable.default_allphotos;
		}

		// If the view has no layout yet, loading waits for its first layout change.
		if (!ImageHelper.isLaidOut(holder.albumArt)) {
			holder.albumArt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(final View v, final int left, final int top, final int right,
				                           final int bottom, final int oldLeft, final int oldTop, final int oldRight,
				                           final int oldBottom) {
					// The listener removes itself first, so later layout passes do not start the
					// load again.
					v.removeOnLayoutChangeListener(this);
					if (mode == MediaKind.VIDEO) {
						ImageHelper.loadImage((ImageView)v, artUrl, false, drawable);
					} else {
						ImageHelper.loadImageWithPlaceholder(((ImageView)v), artUrl, drawable);
					}
				}
			});
		} else {
			// Video thumbs go through loadImage with the video drawable, and photo thumbs through
			// loadImageWithPlaceholder.
			if (mode == MediaKind.VIDEO) {
				ImageHelper.loadImage(holder.albumArt, artUrl, false, drawable);
			} else {
				ImageHelper.loadImageWithPlaceholder(holder.albumArt, artUrl, drawable);
			}
		}

		// Listeners
		holder.queueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Clicks do nothing while no listener is set. The callbacks get the album and
				// position captured when the row was bound.
				if (listener != null) {
					listener.onQueueClick(albumInfo, position);
				}
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (listener != null) {
					listener.onItemClick(albumInfo, position);
				}
			}
		});
	}
}
