/*
 * Lays devices out across pages of a ViewPager, with several pages visible at once. Each page
 * holds one DeviceColumnLayout column. New devices fill the current page until its column reaches
 * devicesPerColumn children, then spill to the next page, which is created on demand.
 * layoutsByDeviceId remembers which column holds each device, so updates, state changes and icon
 * lookups go straight to it. Page views stay in pageViews and are reused across instantiate and
 * destroy calls.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.layouts.DeviceColumnLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePagerAdapter extends PagerAdapter {
    private final Context context;
    private final int columnCount;
    private final int devicesPerColumn;
    private final List<View> pageViews = new ArrayList<>();
    private final Map<String, DeviceColumnLayout> layoutsByDeviceId = new HashMap<>();
    /**
     * Index of the page that receives the next new device. It may equal pageViews.size(), and in
     * that case the next add creates that page.
     */
    private int filledPageIndex = 0;

    public DevicePagerAdapter(Context context, int columnCount, int devicesPerColumn) {
        this.context = context;
        this.columnCount = columnCount;
        this.devicesPerColumn = devicesPerColumn;

        for (int i = 0; i < columnCount; i++) {
            pageViews.add(createPageView());
        }
    }

    @Override
    public float getPageWidth(int position) {
        // Shows columnCount pages per screen: with columnCount 2, each page takes half the pager
        // width.
        return 1.f / columnCount;
    }

    public void addOrUpdateDevice(DeviceColumnLayout.DeviceViewInfo info, @Nullable DeviceColumnLayout.OnDeviceClickListener onDeviceClickListener) {
        // A known device id is updated in place, so adding the same device twice never duplicates
        // it.
        if (layoutsByDeviceId.containsKey(info.getDeviceId())) {
            updateDevice(info, onDeviceClickListener);
        } else {
            addDeviceToPage(info, onDeviceClickListener);
        }
    }

    private void updateDevice(DeviceColumnLayout.DeviceViewInfo deviceInfo, DeviceColumnLayout.OnDeviceClickListener onDeviceClickListener) {
        DeviceColumnLayout deviceColumnLayout = layoutsByDeviceId.get(deviceInfo.getDeviceId());
        deviceColumnLayout.updateDevice(deviceInfo, onDeviceClickListener);
    }

    private void addDeviceToPage(DeviceColumnLayout.DeviceViewInfo deviceInfo, @Nullable DeviceColumnLayout.OnDeviceClickListener onDeviceClickListener) {
        // NB: pageViews might not contain enough view to fill in the page
        if (pageViews.size() - 1 < filledPageIndex) {
            pageViews.add(createPageView());
        }

        View pageView = pageViews.get(filledPageIndex);
        DeviceColumnLayout deviceColumnLayout = ButterKnife.findById(pageView, R.id.devices_column);
        deviceColumnLayout.addDevice(deviceInfo, onDeviceClickListener);

        // Example with devicesPerColumn 3 and columnCount 2: devices one to three go to page 0,
        // and the third moves the index to 1. Devices four to six fill page 1. The seventh finds
        // index 2 past the last page, so a third page is inflated.
        if (deviceColumnLayout.getChildCount() == devicesPerColumn) {
            filledPageIndex++;
        }

        layoutsByDeviceId.put(deviceInfo.getDeviceId(), deviceColumnLayout);
        // Pages may have been added, so the pager must recount them through getCount.
        notifyDataSetChanged();
    }

    public void setDeviceState(String deviceId, boolean active) {
        DeviceColumnLayout deviceColumnLayout = layoutsByDeviceId.get(deviceId);
        if (deviceColumnLayout != null) {
            deviceColumnLayout.setDeviceActive(deviceId, active);
        }
    }

    @Nullable
    public ImageView getDeviceImage(String deviceId) {
        DeviceColumnLayout layout = layoutsByDeviceId.get(deviceId);
        return layout != null ? layout.getDeviceIcon(deviceId) : null;
    }

    private View createPageView() {
        // Inflated without a parent, so that instantiateItem can attach the same view to the pager
        // container later.
        return LayoutInflater.from(context).inflate(R.layout.device_devices_two_columns, null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = pageViews.get(position);
        // The tag records the position this view was attached at, and getItemPosition later
        // compares it with the view's current index.
        pageView.setTag(position);
        Logger.log("Instantiating page %s", pageView);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void clear() {
        layoutsByDeviceId.clear();
        pageViews.clear();
        // Notifying while pageViews is empty makes every old page report POSITION_NONE, so the
        // pager drops those pages before fresh ones are built.
        notifyDataSetChanged();
        filledPageIndex = 0;
        for (int i = 0; i < columnCount; i++) {
            pageViews.add(createPageView());
        }
        notifyDataSetChanged();
    }

    public int getDeviceCount() {
        return layoutsByDeviceId.size();
    }

    /*
     * Pages no longer in the list are removed; pages whose index changed report the new index.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int indexOfObj = pageViews.indexOf(view);
        if (indexOfObj == -1) {
            return POSITION_NONE;
        }
        if (indexOfObj == (Integer) view.getTag()) {
            return POSITION_UNCHANGED;
        }

        return indexOfObj;
    }
}
