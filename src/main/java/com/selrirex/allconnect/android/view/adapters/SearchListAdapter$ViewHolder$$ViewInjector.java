/*
 * Fills the title, subtitle and type-icon fields of a SearchListAdapter row holder with views
 * found by id in the given source, and clears them again. inject finds each view as required, then
 * casts it to the field's type. The field label is passed along with each id. reset sets all three
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;

import butterknife.ButterKnife;

public class SearchListAdapter$ViewHolder$$ViewInjector<T extends SearchListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title id comes from the design support library's R class, while the subtitle and icon
    // ids come from the app's own R class.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.item_type_image, "field 'imageType'");
    target.imageType = finder.castView(view, com.chromecast.allconnect.casttv.R.id.item_type_image, "field 'imageType'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.imageType = null;
  }
}
