/*
 * Lists devices for selection and gives the current device its own row layout. getItemViewType
 * compares each device's id with the id given to the constructor, returning 2 for a match and 1
 * otherwise. onCreateViewHolder inflates the one-line image layout for type 1 and the
 * current-device layout for any other type. Stable item ids come from the hash codes of device
 * ids, so RecyclerView can follow rows across changes.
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
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.icon) ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    private final String currentDeviceId;
    private final List<ChangeDeviceActivity.DeviceInfo> devices;

    public DevicesListAdapter(String currentDeviceId) {
        // setHasStableIds has to be called before any observer registers, and calling it in the
        // constructor ensures that.
        setHasStableIds(true);
        this.devices = new ArrayList<>();
        this.currentDeviceId = currentDeviceId;
    }

    public ChangeDeviceActivity.DeviceInfo getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context)
                    .inflate(
                            R.layout.list_item_one_line_left_img,
                            parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(
                            R.layout.list_item_current_device,
                            parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChangeDeviceActivity.DeviceInfo deviceInfo = devices.get(position);
        holder.name.setText(deviceInfo.deviceName);
        holder.icon.setImageResource(deviceInfo.iconId);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hashCode of deviceId, so the same device gets the same item id
        // after a clear and a re-add.
        return devices.get(position).deviceId.hashCode();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position of -1, RecyclerView's no-position value, gets type 1 without indexing the
        // list.
        if (position == -1) {
            return 1;
        }
        final String deviceId = devices.get(position).deviceId;

        // Type 2 marks the currently selected device.
        return currentDeviceId.equals(deviceId) ? 2 : 1;
    }

    public void addDevice(ChangeDeviceActivity.DeviceInfo device) {
        devices.add(device);
        notifyItemInserted(devices.size() - 1);
    }

    public void clear() {
        // The size is captured before clearing so the removal notice covers every old row.
        final int oldSize = devices.size();
        devices.clear();
        notifyItemRangeRemoved(0, oldSize);
    }
}
