/*
 * Shows artists in a grid, one item per ArtistInfo, each with a title, a track count, a queue
 * button and a thumbnail. Artists are appended one at a time or cleared all at once, and each
 * change is followed by the matching notify call. Binding attaches click listeners that forward
 * the artist and its bound position to the current ArtistActionListener. It also starts the
 * thumbnail load: a default placeholder first, then art looked up through the AudioDbClient when
 * the artist name is usable. If the thumbnail view has not been laid out yet, loading waits for
 * its first layout change.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioDbClient;
import unnamed.ImageHelper;

/**
 * Adapter for displaying a grid of {@link ArtistInfo}.
 */
public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {
  public static class ViewHolder extends RecyclerView.ViewHolder {

    @InjectView(android.support.design.R.id.title) TextView title;
    @InjectView(R.id.subtitle) TextView subtitle;
    @InjectView(R.id.queue_btn) ImageView queueBtn;
    @InjectView(R.id.artist_thumbnail) ImageView artistThumb;
    @InjectView(R.id.container) ViewGroup container;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.inject(this, itemView);
    }
  }

  private final AudioDbClient thumbnailLoader;
  private final List<ArtistInfo> data;
  /**
   * May be null; the click handlers read it at click time, so a listener set after binding still
   * receives clicks.
   */
  private ArtistActionListener listener;

  /** Create an adapter whose artist thumbnails are loaded with the given client. */
  public ArtistsAdapter(AudioDbClient thumbnailLoader) {
    this.data = new ArrayList<>();
    this.thumbnailLoader = thumbnailLoader;
  }

  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    View view;
    view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.grid_item_artist, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final ArtistInfo artist = data.get(position);

    holder.title.setText(artist.getTitle());
    final int numberOfTracks = artist.getTrackCount();
    // getQuantityString picks the quantity string for the count and formats that same count into
    // it, so 1 and 5 can get different wording.
    String subtitle = holder.subtitle.getResources().getQuantityString(
            R.plurals.numberOfTracks,
            numberOfTracks, numberOfTracks);
    holder.subtitle.setText(subtitle);

    final String artistName = artist.getTitle();
    final ImageView artistThumb = holder.artistThumb;

    holder.queueBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onQueueClick(artist, position);
        }
      }
    });

    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(artist, position);
        }
      }
    });

    // When the thumbnail has no layout yet, loading is put off to its first layout change, and the
    // listener removes itself first so it runs once rather than on every later relayout.
    if (!ImageHelper.isLaidOut(artistThumb)) {
      artistThumb.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
          v.removeOnLayoutChangeListener(this);
          ImageHelper.loadImageWithPlaceholder((ImageView) v, null, R.drawable.default_artist_art);
          // Names that are empty or contain the lowercase text "unknown" get only the placeholder;
          // the check is case-sensitive.
          if (!TextUtils.isEmpty(artistName) && !artistName.contains("unknown")) {
            ImageHelper.loadArtWithFallback((ImageView) v, artistName, thumbnailLoader);
          }
        }
      });
    } else {
      ImageHelper.loadImageWithPlaceholder(artistThumb, null, R.drawable.default_artist_art);
      if (!TextUtils.isEmpty(artistName) && !artistName.contains("unknown")) {
        ImageHelper.loadArtWithFallback(artistThumb, artistName, thumbnailLoader);
      }
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /** Add new artist to the end of the adapter. */
  public void addArtist(ArtistInfo info) {
    data.add(info);
    notifyItemInserted(data.size() - 1);
  }

  public void clear() {
    // The size is read before clearing so the removed range covers every old item; on an empty
    // list the range is 0.
    int oldSize = data.size();
    data.clear();
    notifyItemRangeRemoved(0, oldSize);
  }

  public void setListener(ArtistActionListener listener) {
    this.listener = listener;
  }

  public interface ArtistActionListener {
    public void onItemClick(ArtistInfo artist, int position);
    public void onQueueClick(ArtistInfo path, int position);
  }
}
