/*
 * Holds albums in insertion order for a RecyclerView and inflates a grid or a list item layout for
 * each new holder, choosing by the viewType field rather than by the view type RecyclerView passes
 * in. Albums are appended one at a time or cleared together, and each change is followed by the
 * matching notify call. The class is abstract and defines no onBindViewHolder, so filling a holder
 * with album data is left to subclasses. setListener stores an AlbumActionListener in the public
 * listener field.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumInfoAdapter extends RecyclerView.Adapter {
  protected final List<AlbumInfo> albums;

  /**
   * 1 selects the grid layout and anything else the list layout; it is read only when a holder is
   * created, so existing holders keep their layout.
   */
  private int viewType = 1;
  public AlbumActionListener listener;

  public static class ViewHolder extends RecyclerView.ViewHolder {
    @InjectView(android.support.design.R.id.title) public TextView title;
    @InjectView(R.id.subtitle) public TextView subtitle;
    @InjectView(R.id.thumb) public ImageView albumArt;
    @InjectView(R.id.queue_btn) public ImageView queueBtn;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.inject(this, view);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createItemViewHolder(viewGroup, viewType);
  }

  public AlbumInfoAdapter() {
    albums = new ArrayList<>();
  }

  public ViewHolder createItemViewHolder(final ViewGroup viewGroup, final int viewType) {
    final Context context = viewGroup.getContext();
    View view;
    if (this.viewType == 1) {
      view = LayoutInflater.from(context)
          .inflate(R.layout.grid_item_album, viewGroup, false);
    } else {
      view = LayoutInflater.from(context)
          .inflate(R.layout.list_item_two_line_img, viewGroup, false);
    }
    return new ViewHolder(view);
  }

  public void setListener(AlbumActionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return albums.size();
  }

  public void addAlbum(AlbumInfo album) {
    albums.add(album);
    // The new album sits at index size - 1, for example 3 after adding to a list of 3.
    notifyItemInserted(albums.size() - 1);
  }

  public void clear() {
    int oldSize = albums.size();
    albums.clear();
    notifyItemRangeRemoved(0, oldSize);
  }

  /** @param viewType 1 for the grid layout, any other value for the list layout */
  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  public interface AlbumActionListener {
    public void onItemClick(AlbumInfo album, int position);
    public void onQueueClick(AlbumInfo album, int position);
  }
}
