/*
 * Lists source names for a RecyclerView, and each row shows the name and an icon resource that
 * ImageHelper picks from that name. Every row uses the same one-line layout, so viewType is
 * ignored.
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

import java.util.List;

import unnamed.ImageHelper;

public class ChannelsListAdapter extends RecyclerView.Adapter<ChannelsListAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name) TextView sourceName;
        @InjectView(R.id.icon) ImageView sourceIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Can be null; getItemCount then reports 0 rows, so onBindViewHolder is not reached with a
     * null list.
     */
    private List<String> sourceNames;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.list_item_one_line_two_img,
                        parent, false);

        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes sourceNames directly, so row order follows list order.
        final String sourceName = sourceNames.get(position);
        holder.sourceName.setText(sourceName);
        holder.sourceIcon.setImageResource(ImageHelper.getVideoSiteIconAttr(sourceName));
    }

    @Override
    public int getItemCount() {
        return sourceNames == null ? 0 : sourceNames.size();
    }
}
