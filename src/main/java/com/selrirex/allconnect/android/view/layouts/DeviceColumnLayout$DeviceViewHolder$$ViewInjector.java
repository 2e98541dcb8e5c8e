/*
 * Binds a DeviceViewHolder's three view fields to the views with matching ids under the given
 * source through ButterKnife's finder, and clears them again. inject looks up each view as
 * required and casts it to the field's type. reset sets all three fields back to null.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class DeviceColumnLayout$DeviceViewHolder$$ViewInjector<T extends DeviceColumnLayout.DeviceViewHolder>
        implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
        target.deviceName = (TextView) finder.castView(view, R.id.device_name, "field 'deviceName'");
        view = (View) finder.findRequiredView(source, R.id.device_image, "field 'deviceIcon'");
        target.deviceIcon = (ImageView) finder.castView(view, R.id.device_image, "field 'deviceIcon'");
        view = (View) finder.findRequiredView(source, R.id.devices_active, "field 'activeView'");
        target.activeView = (ImageView) finder.castView(view, R.id.devices_active, "field 'activeView'");
    }

    /**
     * Dropping the references means the holder no longer points at the item's views once it is
     * unbound.
     */
    @Override public void reset(T target) {
        target.deviceName = null;
        target.deviceIcon = null;
        target.activeView = null;
    }
}
