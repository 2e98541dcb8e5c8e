/*
 * Fills a player holder's image and overlay fields from its item view. Both views are required, so
 * a layout missing either one fails at injection, and reset sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;

import butterknife.ButterKnife;

public class PhotoPlayerScrollViewAdapter$ViewHolder$$ViewInjector<T extends PhotoPlayerScrollViewAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.overlay_image, "field 'overlayImage'");
    target.overlayImage = finder.castView(view, com.chromecast.allconnect.casttv.R.id.overlay_image, "field 'overlayImage'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.overlayImage = null;
  }
}
