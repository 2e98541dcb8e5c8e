/*
 * Lists purchase options, each drawn with one of two row layouts depending on whether it is done.
 * getItemViewType maps an option to DONE or UNDONE by its flag, inflateViewHolder picks the
 * matching layout for that type, and onBindViewHolder fills title, description and an icon chosen
 * by ImageHelper from the option's key and done flag. updateOption changes a flag in place and
 * asks for every row to be rebound, and row taps reach the OptionClickListener through getOption.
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

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageHelper;

public class PurchaseOptionsAdapter extends RecyclerView.Adapter<PurchaseOptionsAdapter.ViewHolder> {

    public static interface OptionClickListener {
        void onOptionClicked(PurchaseOption option);
    }

    /**
     * Only the ordinals are used, as RecyclerView view type values: DONE is 0 and UNDONE is 1.
     */
    enum ViewType {
        DONE,
        UNDONE,
    }

    /**
     * Not static, because the click handler reads the adapter's listener and calls getOption.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.purcharse_icon) ImageView icon;
        @InjectView(R.id.purchase_title) TextView title;
        @InjectView(R.id.purchase_desc) TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at tap time; when the holder is no longer
                        // bound it is out of range, getOption returns null, and the listener
                        // receives null.
                        listener.onOptionClicked(getOption(getAdapterPosition()));
                    }
                }
            });
            ButterKnife.inject(this, itemView);
        }
    }

    private final List<PurchaseOption> options = new ArrayList<PurchaseOptionsAdapter.PurchaseOption>();
    private OptionClickListener listener;

    public static class PurchaseOption {

        public final String key;
        public final String title;
        public final String description;
        private boolean done;

        public PurchaseOption(String key, String title, String description, boolean done) {
            this.key = key;
            this.title = title;
            this.description = description;
            this.done = done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public boolean isDone() {
            return this.done;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, final int viewType) {

        View root;
        // Any type other than DONE's ordinal, including UNDONE, gets the undone layout.
        if (viewType == ViewType.DONE.ordinal()) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_done, parent, false);
        } else {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_undone, parent, false);
        }

        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PurchaseOption option = options.get(position);

        final String title = option.title;
        final String desc = option.description;

        holder.title.setText(title);
        holder.desc.setText(desc);
        int iconResId = ImageHelper.getRemoveAdsIconRes(option.key, holder.icon.getContext(), option.isDone());
        holder.icon.setImageResource(iconResId);
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    @Override
    public int getItemViewType(int position) {
        PurchaseOption option = getOption(position);
        // A null option, which getOption returns for an out-of-range position, counts as UNDONE.
        return option != null && option.isDone() ? ViewType.DONE.ordinal() : ViewType.UNDONE.ordinal();
    }

    public void addOption(PurchaseOption option) {
        // ArrayList.add returns true, so the insert at the last position is reported for each
        // added option.
        if (this.options.add(option)) {
            notifyItemInserted(this.options.size() - 1);
        }
    }

    public void clear() {
        final int size = this.options.size();
        this.options.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * optionKey must not be null since equals is called on it; only the first option with that key
     * is updated, and when none matches nothing is reported.
     */
    public void updateOption(String optionKey, boolean done) {
        for (PurchaseOption option : this.options) {
            if (optionKey.equals(option.key)) {
                option.setDone(done);
                // The whole range is marked changed, not only the matching row, so each row
                // rebinds and has its view type read again, which moves a newly done option to the
                // done layout.
                notifyItemRangeChanged(0, this.options.size());
                break;
            }
        }
    }

    public PurchaseOption getOption(int index) {
        // Returns null for any index below 0 or at or beyond the size; with three options, indices
        // 0 to 2 are valid and -1 or 3 give null.
        if (index > this.options.size() - 1 || index < 0) {
            return null;
        }
        return this.options.get(index);
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }
}
