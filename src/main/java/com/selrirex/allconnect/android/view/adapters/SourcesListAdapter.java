/*
 * Lists source devices in a RecyclerView, each row showing a name and an icon drawable. SourceInfo
 * holds a device's name, id and icon, and counts as equal to another only when the device ids
 * match. As a result, addSource skips a device whose id is already in the list. Stable ids are
 * switched on in the constructor, and each row's item id is the hash of its device id.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.annotation.DrawableRes;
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

public class SourcesListAdapter extends RecyclerView.Adapter {
    /**
     * addSource's contains check keeps this list to at most one entry per device id.
     */
    private final List<SourceInfo> sources = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name) public TextView sourceName;
        @InjectView(R.id.icon) public ImageView sourceIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        /**
         * iconId must be a drawable resource id; it is set directly on the image view.
         */
        public void bind(String deviceName, @DrawableRes int iconId) {
            sourceName.setText(deviceName);
            sourceIcon.setImageResource(iconId);
        }
    }

    public static class SourceInfo {
        private final String deviceName;
        private final String deviceId;
        private final int iconId;

        public SourceInfo(String deviceName, String deviceId, int iconId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
            this.iconId = iconId;
        }

        /**
         * Builds the same object as the constructor, with the icon argument marked as a drawable
         * resource.
         */
        public static SourceInfo create(String deviceName, String deviceId, @DrawableRes int iconId){
            return new SourceInfo(deviceName, deviceId, iconId);
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getIconId() {
            return iconId;
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;

            if (null != obj && obj instanceof SourceInfo) {
                SourceInfo source = (SourceInfo) obj;
                // Only device ids are compared; name and icon are ignored. getDeviceId() must not
                // be null on this object, or the comparison throws.
                isEqual = getDeviceId().equals(source.getDeviceId());
            }

            return isEqual;
        }

        @Override
        public int hashCode() {
            // Hashes the device id, matching what equals compares.
            return deviceId.hashCode();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SourcesListAdapter() {
        // Stable ids make RecyclerView call getItemId, which here comes from the device id's
        // hash.
        setHasStableIds(true);
    }

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the row; viewType is ignored.
     */
    public SourcesListAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_one_line_left_img, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the device id, which appears at most once in the list.
        return sources.get(position).deviceId.hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - replace the contents of the view with that element
        bindSource((ViewHolder) holder, position);
    }

    public void bindSource(ViewHolder holder, int position) {
        // The row shows only the name and icon; the device id is used for equality and the item
        // id.
        SourceInfo sourceInfo = sources.get(position);
        holder.bind(sourceInfo.getDeviceName(), sourceInfo.getIconId());
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    public SourceInfo getSource(int position) {
        return sources.get(position);
    }

    public void clear() {
        // The count is read before clearing so the removal notice spans every row that was shown.
        int count = sources.size();
        sources.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addSource(SourceInfo source) {
        // contains relies on SourceInfo.equals. For example, adding ("TV", "id1") and then
        // ("Living room", "id1") keeps one row named "TV", and the second call sends no notice.
        if (!sources.contains(source)) {
            sources.add(source);
            sources.size();
            // A new source is appended, so its row is at the last index.
            notifyItemInserted(sources.size() - 1);
        }
    }
}
