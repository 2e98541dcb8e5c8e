/*
 * Connects the refresh button in NoDeviceDiscoveredFragment's layout to its onClickRefresh handler
 * through a debouncing listener, which ignores a click that comes too soon after the previous one.
 * No fields are bound, so reset has nothing to clear.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class NoDeviceDiscoveredFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.NoDeviceDiscoveredFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh_button, "method 'onClickRefresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickRefresh(clicked);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
