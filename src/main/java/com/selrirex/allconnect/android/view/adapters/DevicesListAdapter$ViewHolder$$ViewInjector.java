/*
 * Fills the name and icon fields of a device list holder by finding each id in the source view
 * with findRequiredView and casting it; reset nulls both fields.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class DevicesListAdapter$ViewHolder$$ViewInjector<T extends DevicesListAdapter.ViewHolder>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source) {
    holder.name = finder.castView(finder.findRequiredView(
        source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    holder.icon = finder.castView(finder.findRequiredView(
        source, R.id.icon, "field 'icon'"),
        R.id.icon, "field 'icon'");
  }

  @Override
  public void reset(T holder) {
    holder.name = null;
    holder.icon = null;
  }
}
