/*
 * Shows media grouped into month-and-year timelines in a RecyclerView, one row per timeline, with
 * each row holding a GridView of at most columnCount thumbnails. Timelines arrive as
 * (TimelineInfo, media list) pairs and are kept in a list ordered by TimelineComparator.
 * onBindViewHolder turns a pair into a title, an optional count subtitle and a fresh
 * MediaGridAdapter. Queue buttons and, in VIDEO mode, whole rows get click handlers in the
 * ViewHolder, while grid cell clicks are attached on window attach and removed on detach. Every
 * click goes to the single TimelineClickListener set through setListener.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.SortedArrayList;
import unnamed.TimelineComparator;
import unnamed.ImageHelper;
import unnamed.AppUtils;
import unnamed.MediaType2;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {

    /**
     * Both methods receive the clicked timeline pair, and onTimelineItemClick also receives the
     * adapter's view mode.
     */
    public interface TimelineClickListener {

        void onTimelineQueueClick(Pair<TimelineInfo, List<MediaInfo>> timelineItem, int position);

        void onTimelineItemClick(Pair<TimelineInfo, List<MediaInfo>> timelineItem, int position, MediaType2 viewMode);
    }

    /**
     * The class is inner rather than static, so its click handlers read the owning adapter's
     * listener, timelines and viewMode at click time. A listener set after the holder was built is
     * therefore still used.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(android.support.design.R.id.title)
        TextView title;

        /**
         * Optional fields stay null when the inflated layout lacks the id, which is why later code
         * null-checks subtitle, grid and queueBtn.
         */
        @InjectView(R.id.subtitle)
        @Optional
        TextView subtitle;

        @InjectView(R.id.timeline_grid)
        @Optional
        GridView grid;

        @InjectView(R.id.queue_btn)
        @Optional
        View queueBtn;

        public ViewHolder(View item) {
            super(item);
            ButterKnife.inject(this, item);

            if (queueBtn != null) {
                queueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION while a row is being removed or
                        // an update is pending, so the guard skips such clicks instead of indexing
                        // timelines with -1.
                        final int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onTimelineQueueClick(timelines.get(position), position);
                        }
                    }
                });
            }

            // Only VIDEO rows react to a click on the whole row. In other modes a row's clicks
            // come from its grid cells or its queue button.
            if (MediaType2.VIDEO == viewMode) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        if (listener != null && position != RecyclerView.NO_POSITION) {
                            listener.onTimelineItemClick(timelines.get(position), position, viewMode);
                        }
                    }
                });
            }
        }
    }

    /**
     * May be null. Every click path checks it and drops the event when it is unset.
     */
    private TimelineClickListener listener;

    /**
     * Maximum number of thumbnails per row. It also decides which grid cell becomes the overflow
     * cell.
     */
    private final int columnCount;
    private final MediaType2 viewMode;
    /**
     * Kept in TimelineComparator order, and the positions RecyclerView uses are indices into this
     * list.
     */
    private final List<Pair<TimelineInfo, List<MediaInfo>>> timelines = new SortedArrayList<>(TimelineComparator.getInstance());

    public TimelineAdapter(int clumnsPerTimeline, MediaType2 viewMode) {
        // photos grouped per timeline are shown as compact grid, we do not later want to show more
        // than one line within single timeline, thus we store the same amount of columns showed in grid
        this.viewMode = viewMode;
        this.columnCount = clumnsPerTimeline;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Grid cell clicks are wired only while the row is attached, and the detach override
        // removes them again.
        bindItemClick(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        unbindItemClick(holder);
    }

    public void setListener(@Nullable TimelineClickListener listener) {
        this.listener = listener;
    }

    /**
     * viewType is not consulted. IMAGE mode gets the grid row layout, and every other mode gets
     * the two-line list row.
     */
    public TimelineAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (MediaType2.IMAGE == viewMode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_timeline, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_right_img, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Pair<TimelineInfo, List<MediaInfo>> timelineItem = timelines.get(position);
        final TimelineInfo timelineInfo = timelineItem.first;
        final List<MediaInfo> items = timelineItem.second;

        String title = AppUtils.formatMonthYear(timelineInfo.getMonth(), timelineInfo.getYear());
        holder.title.setText(title);

        // Only layouts that declare a subtitle get the count line. The count equals the item
        // count, so seven items give the plural string for 7.
        if (holder.subtitle != null) {
            Resources r = holder.subtitle.getResources();
            int count = timelines.get(position).second.size();
            // A timeline holds one media type and at least one item, so its first item names it.
            String fmtString = r.getQuantityString(items.get(0).getMediaType() == MediaType2.IMAGE
                    ? R.plurals.numberOfPhotos : R.plurals.numberOfVideos, count, count);
            holder.subtitle.setText(fmtString);
        }

        // With columnCount 4, ten items put 4 cells in the grid and set overflow, so cell 3 shows
        // the overlay. Four items fill the row exactly with no overflow, and two items give just 2
        // cells.
        int maxItemsCount = Math.min(items.size(), columnCount);
        // A new grid adapter is built on every bind and given the full item count. The overflow
        // label shows that total, not the number of cells.
        MediaGridAdapter gridAdapter = new MediaGridAdapter(items.size());
        for (int i = 0; i < maxItemsCount; ++i) {
            gridAdapter.addMedia(items.get(i));
        }

        if (items.size() > columnCount) {
            // if there are more items than fit into one grid row, the last cell shows the overflow
            gridAdapter.setOverflow(true);
        }

        // The grid adapter is built even when there is no grid, but it is attached only where the
        // layout has one.
        if (holder.grid != null) {
            holder.grid.setAdapter(gridAdapter);
        }
    }

    /**
     * Calls the superclass attach hook here, because onViewAttachedToWindow delegates to this
     * method without calling super.
     */
    public void bindItemClick(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.grid != null) {
            holder.grid.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // The position passed on is the grid cell index, not the timeline's adapter
                    // position that queue and row clicks pass. The check on timelinePosition
                    // rejects NO_POSITION (-1).
                    final int timelinePosition = holder.getAdapterPosition();
                    if (listener != null && timelinePosition >= 0) {
                        Pair<TimelineInfo, List<MediaInfo>> timelineItem = getTimeline(timelinePosition);
                        listener.onTimelineItemClick(timelineItem, position, viewMode);
                    }
                }
            });
        }
    }

    /**
     * Clearing the grid listener on detach stops a detached row from reporting cell clicks. This
     * method also calls the superclass detach hook.
     */
    public void unbindItemClick(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.grid != null) {
            holder.grid.setOnItemClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return timelines.size();
    }

    /**
     * The index is read back with indexOf after adding instead of being assumed to be the last
     * slot, because the list keeps comparator order. Pair equality compares both members, so an
     * equal pair already in the list would yield the first match's index.
     */
    public void addTimeline(TimelineInfo timeline, List<MediaInfo> items) {
        Pair<TimelineInfo, List<MediaInfo>> pair = new Pair<>(timeline, items);
        timelines.add(pair);
        notifyItemInserted(timelines.indexOf(pair));
    }

    public Pair<TimelineInfo, List<MediaInfo>> getTimeline(int position) {
        return timelines.get(position);
    }

    public void clear() {
        // The size is captured before clearing, because afterwards it is 0 and the removal notice
        // needs the old range.
        int itemCount = timelines.size();
        timelines.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    /**
     * Cell adapter for one row. getCount reports only the cells added through addMedia, while
     * itemCount keeps the timeline's total for the overflow label.
     */
    public class MediaGridAdapter extends BaseAdapter {
        private final int itemCount;
        private List<MediaInfo> mediaItems = new ArrayList<>();
        private boolean overflow = false;

        private MediaGridAdapter(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView == null) {
                itemView = createItemView(parent, position);
            } else {
                // The tag holds the Boolean set in createItemView, and toString followed by
                // valueOf recovers it. A recycled view is reused only when its kind, overlay or
                // plain, matches what this position needs, since the two kinds inflate different
                // layouts.
                boolean viewIsOverflow = Boolean.valueOf(convertView.getTag().toString());
                // if converView type does not match position, we re-create it everytime
                if (viewIsOverflow != isOverflowPosition(position)) {
                    itemView = createItemView(parent, position);
                } else {
                    itemView = convertView;
                }
            }

            ImageView img = (ImageView) itemView.findViewById(android.support.design.R.id.image);
            final int placeholder;
            if (MediaType2.VIDEO == viewMode) {
                placeholder = R.drawable.video_default;
            } else {
                placeholder = R.drawable.photo_default;
            }
            // The image loads on the first layout change, when the view's size is known, and the
            // listener removes itself so it loads once. The artwork URI is preferred, and the
            // media URI is used when the artwork URI is null or empty.
            img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    String imageUrl = mediaItems.get(position).getArtworkUri();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = mediaItems.get(position).getUri();
                    }
                    // when we know how large our size is, we can use it for loading images
                    v.removeOnLayoutChangeListener(this);
                    ImageHelper.loadImageWithPlaceholder((ImageView) v, imageUrl, placeholder);
                }
            });

            // The overflow cell shows the timeline's total with the photo plural. For example, a
            // ten-item timeline shown in four cells displays the string for 10.
            if (isOverflowPosition(position)) {
                TextView overlay = (TextView) itemView.findViewById(R.id.overlay_text);
                overlay.setText(overlay.getResources().getQuantityString(R.plurals.numberOfPhotos,
                        itemCount, itemCount));
            }

            return itemView;
        }

        private View createItemView(ViewGroup parent, int position) {
            View itemView;
            if (isOverflowPosition(position)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                itemView = inflater.inflate(R.layout.square_image_with_overlay, parent, false);
                itemView.setTag(true);
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                itemView = inflater.inflate(R.layout.square_image, parent, false);
                itemView.setTag(false);
            }
            return itemView;
        }

        public void addMedia(MediaInfo item) {
            mediaItems.add(item);
        }

        public void setOverflow(boolean overflow) {
            this.overflow = overflow;
        }

        /**
         * True only for the last cell of a full row (index columnCount - 1), and only after
         * setOverflow(true) has been called.
         */
        private boolean isOverflowPosition(int position) {
            return overflow && position == columnCount - 1;
        }
    }

    // pairs are not comparable, but we want to sort by date
    public static int compareTimelinePairs(Pair<TimelineInfo, List<MediaInfo>> lhs,
                                           Pair<TimelineInfo, List<MediaInfo>> rhs) {
        return compareDates(lhs, rhs);
    }

    /**
     * Orders timelines newest first. Each date becomes year + month/100, so March 2015 is 2015.03
     * and December 2014 is 2014.12, and comparing right against left puts 2015.03 before 2014.12.
     * A null on either side compares as equal.
     */
    private static int compareDates(Pair<TimelineInfo, List<MediaInfo>> lhs,
                                    Pair<TimelineInfo, List<MediaInfo>> rhs) {
        if (null == lhs || null == rhs) {
            return 0;
        }
        double leftDate = lhs.first.getYear() + lhs.first.getMonth() / 100.0;
        double rightDate = rhs.first.getYear() + rhs.first.getMonth() / 100.0;
        return Double.compare(rightDate, leftDate);
    }
}
