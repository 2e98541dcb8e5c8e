/*
 * Lists video MediaInfo items in a RecyclerView, as a grid or a two-line list chosen by
 * layoutMode, with items appended through addMedia. onBindViewHolder fills the thumbnail, title
 * and duration subtitle, and installs row and queue-button click listeners built by
 * VideoClickListener and VideoSecondaryClickListener. The static dispatch methods give outside
 * code a way to reach the private notifiers, which forward to the VideoActionListener. Recycled
 * holders cancel their pending Picasso load. layoutMode is read only when a holder is created, so
 * holders already inflated keep their layout.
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
import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.VideoMedia;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoClickListener;
import unnamed.VideoSecondaryClickListener;
import unnamed.ImageHelper;
import unnamed.AppUtils;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.thumb) ImageView thumb;
        @InjectView(R.id.queue_btn) ImageView queueBtn;
        @InjectView(android.support.design.R.id.title) TextView title;
        @InjectView(R.id.subtitle) TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public interface VideoActionListener {
        void onMediaClick(MediaInfo mediaItem);
        void onQueueClick(MediaInfo mediaItem);
    }

    /**
     * A value of 1 selects the grid layout, and any other value selects the list layout.
     */
    private int layoutMode = 1;
    private final List<MediaInfo> mediaItems = new ArrayList<>();
    private VideoActionListener listener = null;

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        releaseViewHolder(holder);
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * viewType is ignored, and only layoutMode picks the layout.
     */
    public VideoAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        ctx.getResources();

        View view;
        if (1 == layoutMode) {
            view = LayoutInflater.from(ctx).inflate(R.layout.grid_item_video, parent, false);
        } else {
            view = LayoutInflater.from(ctx).inflate(R.layout.list_item_two_line_img, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoAdapter.ViewHolder holder, int position) {
        MediaInfo item = mediaItems.get(position);

        // A null artwork URI falls back to the media URI, and imgIsArtwork passes along which of
        // the two sources was chosen.
        final String imageUrl;
        final boolean imgIsArtwork;
        if (null == item.getArtworkUri()) {
            imageUrl = item.getUri();
            imgIsArtwork = false;
        } else {
            imageUrl = item.getArtworkUri();
            imgIsArtwork = true;
        }

        if (!ImageHelper.isLaidOut(holder.thumb)) {
            // wait until the target view is laid out before requesting the image
            holder.thumb.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes that leave both width and height at zero are ignored. The
                    // listener stays until a pass gives a size, then removes itself so the image
                    // loads once.
                    if (view.getWidth() > 0 || view.getHeight() > 0) {
                        view.removeOnLayoutChangeListener(this);
                        ImageHelper.loadImage((ImageView)view, imageUrl, imgIsArtwork,
                                R.drawable.video_default);
                    }
                }
            });
        } else {
            // image is already laid-out, don't need to wait for layout change
            ImageHelper.loadImage(holder.thumb, imageUrl, imgIsArtwork, R.drawable.video_default);
        }
        // Both listeners are replaced on every bind, so a recycled holder reports the item it
        // currently shows.
        holder.itemView.setOnClickListener(VideoClickListener.create(this, item));
        holder.queueBtn.setOnClickListener(VideoSecondaryClickListener.create(this, item));

        holder.title.setText(item.getTitle());

        VideoMedia media = item.getVideoMedia();
        // A zero duration counts as unknown and leaves the subtitle empty.
        if (null != media && media.getDuration() != 0L) {
            holder.subtitle.setText(AppUtils.formatDuration(media.getDuration()));
        } else {
            holder.subtitle.setText("");
        }
    }

    /**
     * Both notifiers drop the event when no listener is set, and the view argument is not passed
     * on.
     */
    private void notifyItemClick(MediaInfo mediaItem, View view) {
        if (listener != null) {
            listener.onMediaClick(mediaItem);
        }
    }

    private void notifyQueueClick(MediaInfo mediaItem, View view) {
        if (listener != null) {
            listener.onQueueClick(mediaItem);
        }
    }

    /**
     * Cancelling the Picasso request for the thumb stops a load started for an earlier item from
     * landing after the holder shows another.
     */
    public void releaseViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
        Picasso.with(holder.thumb.getContext()).cancelRequest(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    /**
     * Appends at the end, so the new item's index is size - 1.
     */
    public void addMedia(MediaInfo item) {
        mediaItems.add(item);
        notifyItemInserted(mediaItems.size() - 1);
    }

    public void clear() {
        // The old size is read before clearing, because the removal notice needs the range the
        // list had.
        int itemCount = mediaItems.size();
        mediaItems.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    /**
     * Static entry points that reach the private notifiers from outside the adapter. adapter must
     * not be null.
     */
    public static void dispatchItemClick(VideoAdapter adapter, MediaInfo mediaItem, View view) {
        adapter.notifyItemClick(mediaItem, view);
    }

    public static void dispatchQueueClick(VideoAdapter adapter, MediaInfo mediaItem, View view) {
        adapter.notifyQueueClick(mediaItem, view);
    }
}
