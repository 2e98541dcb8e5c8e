package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Hands a RecyclerView view holder to the implementor.
 */
public interface ViewHolderCallback {

    /**
     * A callback that hands a view holder to the implementor.
     *
     * @param holder The RecyclerView.ViewHolder
     */
    void onViewHolder(RecyclerView.ViewHolder holder);
}
