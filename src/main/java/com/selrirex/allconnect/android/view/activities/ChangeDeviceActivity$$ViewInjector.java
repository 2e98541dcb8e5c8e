/*
 * Binds the toolbar, content frame and device list of ChangeDeviceActivity by view id, casting the
 * toolbar and list from View to their own types, and sets all three fields back to null on reset.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class ChangeDeviceActivity$$ViewInjector<T extends ChangeDeviceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name when the id is absent, so a layout lacking
    // tool_bar, content_frame or devices_list fails at inject time.
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'"), R.id.tool_bar, "field 'toolbar'");
    target.contentFrame = (View) finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.devices_list, "field 'recyclerView'"), R.id.devices_list, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.contentFrame = null;
    target.recyclerView = null;
  }
}
