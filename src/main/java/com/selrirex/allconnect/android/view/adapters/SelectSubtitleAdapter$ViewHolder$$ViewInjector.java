/*
 * Fills the title and subtitle fields of a SelectSubtitleAdapter row holder with required views
 * found by id in the source, cast to the field types. reset sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;

import butterknife.ButterKnife;

public class SelectSubtitleAdapter$ViewHolder$$ViewInjector<T extends SelectSubtitleAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title id is taken from the design support library's R class, while the subtitle id comes
    // from the app's R class.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
  }
}
