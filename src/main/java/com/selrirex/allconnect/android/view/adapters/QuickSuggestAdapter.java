/*
 * Lists quick suggestions as two-line rows of movie name and an info line built from the movie
 * year. addSuggestion appends and clear empties the list, each reporting the affected rows, and
 * each bind attaches a click handler that passes that row's QuickSuggest to the
 * SuggestionClickListener.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.util.LinkedList;
import java.util.List;

public class QuickSuggestAdapter extends RecyclerView.Adapter<QuickSuggestAdapter.ViewHolder> {

    public static interface SuggestionClickListener {
        void onSuggestionClicked(QuickSuggest suggest);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public @InjectView(android.support.design.R.id.title) TextView title;
        public @InjectView(R.id.subtitle) TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * A LinkedList, so get(position) in onBindViewHolder walks the list from one end on every
     * bind.
     */
    private final List<QuickSuggest> suggestions = new LinkedList<QuickSuggest>();
    private SuggestionClickListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_line_txt, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final QuickSuggest quickSuggest = this.suggestions.get(position);
        holder.title.setText(quickSuggest.getMovieName());
        // The year is passed as the format argument of the quicksuggest_info string resource.
        String info = holder.subtitle.getResources().getString(R.string.quicksuggest_info, (quickSuggest.getMovieYear()));
        holder.subtitle.setText(info);
        // A fresh handler replaces the previous one on each bind; it captures the suggestion, so a
        // recycled holder reports the suggestion it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the click.
                if (listener != null) {
                    listener.onSuggestionClicked(quickSuggest);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        recycleViewHolder(holder);
    }

    public void recycleViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    public void addSuggestion(QuickSuggest suggestion) {
        this.suggestions.add(suggestion);
        notifyItemInserted(this.suggestions.size() - 1);
    }

    public void clear() {
        // Size is taken before clearing so the removed range covers every former row, for example
        // positions 0 to 2 for three suggestions.
        final int size = this.suggestions.size();
        this.suggestions.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void setListener(SuggestionClickListener listener) {
        this.listener = listener;
    }
}
