/*
 * Shows playlists as grid items, each with a title, an empty subtitle, a queue button and up to
 * four artwork thumbnails taken from the playlist's media list. Callers append pairs of a
 * PlaylistInfo and its MediaInfo items with addPlaylist, or empty the adapter with clear, and each
 * change is reported to RecyclerView for its range. onBindViewHolder reads the pair at a position,
 * wires the two click targets to the listener set through setListener, and loads artwork through
 * ImageHelper, passing the constructor's AudioDbClient when an item has no artwork URI.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioDbClient;
import unnamed.ImageHelper;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> {

    public static interface PlaylistActionListener {
        void onPlaylistClicked(PlaylistInfo playlist, int position);
        void onQueueClicked(PlaylistInfo playlist, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.thumbs_container) LinearLayout thumbsContainer;
        @InjectView(android.support.design.R.id.title) TextView title;
        @InjectView(R.id.subtitle) TextView subtitle;
        @InjectView(R.id.queue_btn) ImageView queueBtn;
        @InjectView(R.id.playlist_icon_left_top) ImageView iconLeftTop;
        @InjectView(R.id.playlist_icon_right_top) ImageView iconRightTop;
        @InjectView(R.id.playlist_icon_left_bottom) ImageView iconLeftBottom;
        @InjectView(R.id.playlist_icon_right_bottom) ImageView iconRightBototm;
        @InjectView(R.id.container) ViewGroup container;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Each entry pairs a playlist with the media items whose artwork fills its thumbnails; the
     * index in this list is the adapter position.
     */
    protected final List<Pair<PlaylistInfo, List<MediaInfo>>> playlists = new ArrayList<Pair<PlaylistInfo,List<MediaInfo>>>();
    private final AudioDbClient imageLoader;
    protected PlaylistActionListener listener;

    public PlaylistsAdapter(AudioDbClient imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_playlist, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final PlaylistInfo playlist = this.playlists.get(position).first;

        holder.title.setText(playlist.getTitle());
        // The subtitle is set to empty on every bind, so a recycled holder never shows text from
        // an earlier playlist.
        holder.subtitle.setText("");
        // The listener is read when the button is tapped, not when the row is bound, so a listener
        // set later still receives clicks; with none set, taps are ignored. The position passed on
        // is the one this row was bound at.
        holder.queueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQueueClicked(playlist, position);
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlaylistClicked(playlist, position);
                }
            }
        });

        // Fill up to four thumbnail slots with the artwork of the playlist's first items
        List<MediaInfo> medias = this.playlists.get(position).second;
        int idx = 0;
        ImageView artView = null;
        // All four slots are cleared first so a recycled holder whose playlist has fewer than four
        // items shows no artwork left from a previous binding.
        holder.iconLeftTop.setImageDrawable(null);
        holder.iconRightTop.setImageDrawable(null);
        holder.iconLeftBottom.setImageDrawable(null);
        holder.iconRightBototm.setImageDrawable(null);
        // idx picks the slot: items 0 to 3 go to left-top, right-top, left-bottom and right-bottom
        // in that order, and the loop stops when it reaches the fifth item, so a playlist of six
        // items fills four slots and one of two items fills only the top row.
        for (final MediaInfo mi : medias) {
            switch (idx) {
            case 0:
                artView = holder.iconLeftTop;
                break;
            case 1:
                artView = holder.iconRightTop;
                break;
            case 2:
                artView = holder.iconLeftBottom;
                break;
            case 3:
                artView = holder.iconRightBototm;
                break;
            }

            if (idx == 4) {
                break;
            }

            ++idx;

            if (null == artView) {
                continue;
            }
            final String uri = mi.getArtworkUri();
            // A view that has not been laid out yet gets a one-shot layout listener that removes
            // itself on its first layout change and then loads the artwork URI with the default
            // album art as placeholder.
            if (!ImageHelper.isLaidOut(artView)) {
                // Defer loading until the view has been laid out
                artView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        ImageHelper.loadImageWithPlaceholder((ImageView)v, uri, R.drawable.default_album_art);
                    }
                });
                // With no artwork URI, loadMediaArt is also asked for art from the media item and
                // the AudioDbClient.
                if (TextUtils.isEmpty(uri)) {
                    ImageHelper.loadMediaArt(artView, mi, imageLoader);
                }
                continue;
            }

            // For a laid-out view the URI is loaded at once, and an empty URI again falls back to
            // loadMediaArt.
            ImageHelper.loadImageWithPlaceholder(artView, uri, R.drawable.default_album_art);
            if (TextUtils.isEmpty(uri)) {
                ImageHelper.loadMediaArt(artView, mi, imageLoader);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.playlists.size();
    }

    public void addPlaylist(Pair<PlaylistInfo, List<MediaInfo>> playlist) {
        // The new pair goes at the end, so only the last position is reported as inserted.
        this.playlists.add(playlist);
        notifyItemInserted(this.playlists.size() - 1);
    }

    public void clear() {
        // The size is read before clearing because notifyItemRangeRemoved needs the count of
        // removed rows; for five playlists it reports positions 0 to 4.
        final int size = this.playlists.size();
        this.playlists.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        recycleViewHolder(holder);
    }

    public void recycleViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setListener(PlaylistActionListener listener) {
        this.listener = listener;
    }
}
