/*
 * Shows search results in a RecyclerView, holding them in a SortedArrayList built with a
 * comparator from SearchResultComparator.create(this). Callers set a query, add results one at a
 * time and clear them. Each add notifies the view at the index the result takes in that list.
 * compareTitles ranks titles by where the query first appears in them, and compareResults makes
 * that ranking callable from outside the instance when given an adapter. Rows are inflated from
 * one layout, their views are looked up through ButterKnife, and they are filled with a title, a
 * description and a type icon.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;

import unnamed.BaseSearchPresenter;
import unnamed.Logger;
import unnamed.SearchResultComparator;
import unnamed.SortedArrayList;

public class SearchListAdapter extends RecyclerView.Adapter {

    private final SortedArrayList<BaseSearchPresenter.Option> results =
            new SortedArrayList<>(SearchResultComparator.create(this));
    /**
     * Starts as an empty string, so compareTitles never sees a null query. indexOf("") returns 0
     * for every title, so until setQuery is called all results tie on index and fall back to
     * alphabetical title order.
     */
    private String query = "";

    public BaseSearchPresenter.Option getResult(int position) {
        return results.get(position);
    }

    /**
     * This only stores the query; it neither reorders results already held nor notifies the view.
     * Only comparisons made after this call use the new value.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(android.support.design.R.id.title) public TextView title;
        @InjectView(R.id.subtitle) public TextView subtitle;
        @InjectView(R.id.item_type_image) public ImageView imageType;
        /**
         * Keeps the inflated row root; ButterKnife looks up the child views inside it.
         */
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the row itself. viewType is
     * ignored, so every row uses the same layout.
     */
    public SearchListAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.search_item, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - replace the contents of the view with that element
        bindResult((ViewHolder) holder, position);
    }

    public void bindResult(ViewHolder holder, int position) {
        // position must lie in 0..getItemCount()-1; the result is looked up again for each field.
        holder.title.setText(results.get(position).getTitle());
        holder.subtitle.setText(results.get(position).getDescription());

        // result type: 1 artist, 2 album, 3 playlist, 4 song, 5 video, 6 photo
        switch (results.get(position).getIconRes()){
            // A type code outside 1 to 6 matches no case and leaves the image view as it was.
            case 5:
                holder.imageType.setImageResource(R.drawable.search_video);
                break;
            case 6:
                holder.imageType.setImageResource(R.drawable.search_photo);
                break;
            case 4:
                holder.imageType.setImageResource(R.drawable.music_search_song);
                break;
            case 1:
                holder.imageType.setImageResource(R.drawable.music_search_artist);
                break;
            case 2:
                holder.imageType.setImageResource(R.drawable.music_search_album);
                break;
            case 3:
                holder.imageType.setImageResource(R.drawable.music_search_playlist);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // The result's id is reduced to its hashCode. RecyclerView reads item ids only when stable
        // ids are on, and nothing in this class turns them on.
        return results.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void addResult(BaseSearchPresenter.Option result) {
        // The result is added before the view is notified because the notice needs the index the
        // result took in the list.
        results.add(result);
        // Reports the new row at the index where it was sorted in.
        notifyItemInserted(results.indexOf(result));
    }

    public void clear() {
        // The count is read before clearing so the removal notice covers every row that was shown;
        // with no rows it reports an empty range.
        int count = results.size();
        results.clear();
        notifyItemRangeRemoved(0, count);
    }

    private int compareTitles(BaseSearchPresenter.Option lhs, BaseSearchPresenter.Option rhs){
        // Logs every comparison, so a large insert produces many log lines.
        Logger.log("mediainfos to compare: %s, %s", lhs.getTitle(), rhs.getTitle());
        // Only the title is lowercased; the query is matched as stored. A missing query gives -1,
        // which is moved to rank after any match.
        int left = lhs.getTitle().toLowerCase().indexOf(query);
        int right = rhs.getTitle().toLowerCase().indexOf(query);
        Logger.log("Indexes: %d, %d", left, right);
        // Two titles that both lack the query both become MAX_VALUE and tie, so they fall back to
        // alphabetical order. For example, with query "zz", "beta" and "alpha" tie and "alpha"
        // comes first.
        if (left < 0) left = Integer.MAX_VALUE;
        if (right < 0) right = Integer.MAX_VALUE;

        // Example with query "ab": "abc" (index 0) comes before "xab" (index 1), so the result is
        // negative.
        if (left == right) return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
        else return left < right ? -1 : 1;
    }

    /**
     * Returns negative, zero or positive like a Comparator, using this adapter's current query.
     */
    public static int compareResults(SearchListAdapter adapter, BaseSearchPresenter.Option lhs, BaseSearchPresenter.Option rhs){
        return adapter.compareTitles(lhs, rhs);
    }

}
