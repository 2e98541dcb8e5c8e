/*
 * Finds the view with id wifi_settings, which is required, and forwards its clicks to
 * WifiSettingsFragment.onClickWifiSettings. The DebouncingOnClickListener drops rapid repeat
 * clicks. reset has nothing to clear because the injector stores no fields.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class WifiSettingsFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.WifiSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_settings, "method 'onClickWifiSettings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClickWifiSettings();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
