/*
 * Shows the playback queue as two-line rows with a media-type icon, a title and, where the layout
 * has one, an artist or duration subtitle. setItems replaces the whole list and redraws every row;
 * setHighlightedPosition colors one row's title by rebinding the old and new rows. Taps on a row
 * and touch-downs on its icon go to the QueueListener, swipe dismissal arrives through removeAt,
 * which only passes the position on, and moveItem refuses any reorder. The holder's drag callbacks
 * switch the row background while it is selected.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.AudioMedia;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.VideoMedia;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DragStateListener;
import unnamed.ItemMoveListener;
import unnamed.MediaType2;
import unnamed.ViewHolderCallback;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> implements ItemMoveListener {

    public static interface QueueListener extends ViewHolderCallback {
        void onItemDismissed(int position);
        void onItemClicked(int position);
    }

    /**
     * onItemSelected paints the row dark gray and onItemCleared sets it back to color 0, which is
     * fully transparent.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

        @InjectView(R.id.icon) ImageView icon;

        @InjectView(android.support.design.R.id.title) TextView title;

        @Optional @InjectView(R.id.subtitle) TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setClickable(true);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.DKGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(0);
        }
    }

    private final List<MediaInfo> items = new ArrayList<MediaInfo>();
    private QueueListener listener;
    /**
     * INVALID_POSITION means no row is highlighted.
     */
    private int highlightedPosition = AdapterView.INVALID_POSITION;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_left_img, parent, false);
        final ViewHolder holder = new ViewHolder(root);
        // Listeners are attached once per created holder, and the position is read at tap time
        // through getAdapterPosition, so they stay correct after the holder is reused for another
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QueueAdapter.this.listener != null) {
                    QueueAdapter.this.listener.onItemClicked(holder.getAdapterPosition());
                }
            }
        });

        // On touch-down of the icon the holder is handed to onViewHolder; returning false leaves
        // the touch unconsumed so later events and other handling still proceed.
        holder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onViewHolder(holder);
                    }
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MediaInfo mediaInfo = items.get(position);
        String title = mediaInfo.getTitle();
        // TextUtils.isEmpty covers both null and empty titles; such items show a generic label for
        // their source type instead.
        if (TextUtils.isEmpty(title)) {
            switch (mediaInfo.getSourceType()) {
            case ONLINE:
                holder.title.setText(R.string.online_media);
                break;
            case FACEBOOK:
                holder.title.setText(R.string.facebook_media);
                break;
            case DMS:
                holder.title.setText(R.string.dms_media);
                break;
            case DROPBOX:
                holder.title.setText(R.string.dropbox_media);
                break;
            case LOCAL:
                holder.title.setText(R.string.local_media);
                break;
            default:
                holder.title.setText(R.string.unknown_source_type_media);
                break;
            }
        } else {
            holder.title.setText(title);
        }

        // Every bind sets a color, so a recycled holder does not keep the highlight of a row it
        // showed before.
        if (position == this.highlightedPosition) {
            holder.title
                    .setTextColor(holder.title.getResources().getColor(R.color.highlight_queue_text));
        } else {
            holder.title.setTextColor(holder.title.getResources().getColor(
                    R.color.list_title_color_light));
        }

        // Cleared first so a row of another media type, or audio with no AudioMedia, does not keep
        // an earlier subtitle.
        if (holder.subtitle != null) {
            holder.subtitle.setText("");
        }
        if (MediaType2.AUDIO == mediaInfo.getMediaType()) {
            holder.icon.setImageResource(R.drawable.queuelist_typeicon_music);
            AudioMedia audioMedia = mediaInfo.getAudioMedia();
            if (holder.subtitle != null && audioMedia != null) {
                holder.subtitle.setText(audioMedia.getArtist());
            }
        } else if (MediaType2.VIDEO == mediaInfo.getMediaType()) {
            holder.icon.setImageResource(R.drawable.queuelist_typeicon_video);

            VideoMedia vm = mediaInfo.getVideoMedia();
            if (holder.subtitle != null && vm != null) {
                String duration = "";
                // A zero or negative duration leaves the subtitle empty rather than formatting it.
                if (vm.getDuration() > 0) {
                    duration = AppUtils.formatDuration(vm.getDuration());
                }
                holder.subtitle.setText(duration);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The given items are copied into this adapter's own list, so later changes to the caller's
     * list do not show until setItems is called again.
     */
    public void setItems(List<MediaInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // Reordering is not supported
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void removeAt(int position) {
        // Only the listener is told; items keeps the entry, so the row stays until the list is
        // replaced through setItems.
        if (listener != null) {
            listener.onItemDismissed(position);
        }
    }

    public void setHighlightedPosition(int position) {
        // The old row is reported changed before the field moves; its rebind happens later, so it
        // already sees the new value. For example, moving the highlight from 2 to 5 rebinds row 2
        // in the normal color and row 5 in the highlight color.
        if (this.highlightedPosition != AdapterView.INVALID_POSITION) {
            notifyItemChanged(this.highlightedPosition);
            this.highlightedPosition = AdapterView.INVALID_POSITION;
        }
        this.highlightedPosition = position;
        notifyItemChanged(position);
    }

    public void setListener(@NonNull QueueListener listener) {
        this.listener = listener;
    }
}
