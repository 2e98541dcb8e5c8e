/*
 * Fills a photo holder's single image field from its item view, failing when that view is absent,
 * and reset sets the field back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;

import butterknife.ButterKnife;

public class PhotoAdapter$ViewHolder$$ViewInjector<T extends PhotoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void reset(T target) {
    target.image = null;
  }
}
