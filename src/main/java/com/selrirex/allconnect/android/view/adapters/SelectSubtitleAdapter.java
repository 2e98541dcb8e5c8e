/*
 * Lists subtitle search results in a RecyclerView in the order they are added. Each row shows a
 * release name and a line with the language, download count and rating. Rows with no release name
 * show the title given to the constructor. Tapping a row passes that row's SearchSubtitles object
 * to the listener set through setListener, if one is set.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.SearchSubtitles;

public class SelectSubtitleAdapter extends RecyclerView.Adapter {
    /**
     * Display order is insertion order. items.get(position) on a LinkedList walks the nodes to
     * reach the position.
     */
    private final List<SearchSubtitles> items = new LinkedList<>();
    private final String defaultTitle;
    /**
     * May be null; clicks are then ignored.
     */
    private SubtitleSelectListener listener;

    public void setListener(SubtitleSelectListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(android.support.design.R.id.title) public TextView title;
        @InjectView(R.id.subtitle) public TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SelectSubtitleAdapter(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the row; every row uses the same
     * two-line layout.
     */
    public SelectSubtitleAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.list_item_two_line_txt, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - replace the contents of the view with that element
        bindSubtitle((ViewHolder) holder, position);
    }

    public void bindSubtitle(final ViewHolder holder, int position) {
        final SearchSubtitles subtitle = items.get(position);

        String title = subtitle.getMovieReleaseName();

        // TextUtils.isEmpty treats null and "" alike, so either one shows defaultTitle.
        if (TextUtils.isEmpty(title))
            title = defaultTitle;

        holder.title.setText(title);

        // For example, language "English", 120 downloads and a rating that prints as 8.0 give
        // "English - 120 - Rating: 8.0".
        holder.subtitle.setText(subtitle.getLanguageName()
                                + " - "
                                + subtitle.getSubDownloadsCnt()
                                + " - "
                                + "Rating: "
                                + subtitle.getSubRating());

        // Each bind replaces the row's click listener. The listener captures this row's subtitle
        // object, not its position. The adapter's listener field is read at click time, so a later
        // setListener call still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSubtitleSelected(subtitle);
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ViewHolder) holder);
    }


    /**
     * Only defers to the base class, and the click listener stays on the view until the next bind
     * replaces it.
     */
    public void recycleViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addSubtitle(SearchSubtitles subtitle) {
        items.add(subtitle);
        // The new item is always at the end, so its index is size - 1.
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        // The count is read before clearing so the removal notice spans every row that was shown.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addSubtitles(List<SearchSubtitles> subtitles) {
        // Adds each subtitle through addSubtitle, so n subtitles produce n separate insert
        // notices.
        for (SearchSubtitles subtitle : subtitles) {
            addSubtitle(subtitle);
        }
    }

    public interface SubtitleSelectListener {
        void onSubtitleSelected(SearchSubtitles subtitle);
    }
}
