package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

import javax.inject.Inject;

/**
 * {@link AlbumInfoAdapter} for {@link AlbumInfo} items.
 */
public class AlbumListAdapter extends AlbumInfoAdapter {

    private final AudioDbClient albumArtLoader;

    /**
     * The holder must be an AlbumInfoAdapter.ViewHolder, or the cast throws.
     */
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindAlbum((AlbumInfoAdapter.ViewHolder)holder, position);
    }

    @Inject public AlbumListAdapter(final AudioDbClient albumArtLoader) {
        this.albumArtLoader = albumArtLoader;
    }

    public void bindAlbum(final ViewHolder holder, final int position) {
        // position must be a valid index into albums.
        final AlbumInfo albumInfo = albums.get(position);

        // Title
        final String title = albumInfo.getTitle();
        holder.title.setText(title);

        // Subtitle
        final String subtitle = albumInfo.getDescription();
        holder.subtitle.setText(subtitle);

        // Listeners
        holder.queueBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                if (listener != null) {
                    listener.onQueueClick(albumInfo, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                if (listener != null) {
                    listener.onItemClick(albumInfo, position);
                }
            }
        });

        // Icon
        bindAlbumArt(holder, albumInfo);
    }

    /**
     * Always shows the placeholder path using the art URL; only when the URL is null or empty
     * is art fetched through the AudioDbClient.
     */
    private void bindAlbumArt(final ViewHolder holder, final AlbumInfo albumInfo) {
        final String artUrl = albumInfo.getArtUrl();
        // Logs the art URL for every bound row.
        Logger.log("Album art: %s", artUrl);

        final ImageView albumArt = holder.albumArt;
        if (!ImageHelper.isLaidOut(albumArt)) {
            // Not laid out yet: load the album art once the view has been laid out.
            albumArt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(final View v, final int left, final int top, final int right,
                                                     final int bottom, final int oldLeft, final int oldTop,
                                                     final int oldRight, final int oldBottom) {
                    // Removed first so the load runs once, not again on every later layout of a
                    // recycled view.
                    v.removeOnLayoutChangeListener(this);
                    ImageHelper.loadImageWithPlaceholder((ImageView)v, artUrl, R.drawable.default_album_art);
                    // An empty art URL triggers the AudioDbClient lookup after the placeholder
                    // is set.
                    if (TextUtils.isEmpty(artUrl)) {
                        ImageHelper.loadAlbumArt((ImageView)v, albumInfo, albumArtLoader);
                    }
                }
            });
        } else {
            ImageHelper.loadImageWithPlaceholder(albumArt, artUrl, R.drawable.default_album_art);
            if (TextUtils.isEmpty(artUrl)) {
                ImageHelper.loadAlbumArt(albumArt, albumInfo, albumArtLoader);
            }
        }
    }
}
