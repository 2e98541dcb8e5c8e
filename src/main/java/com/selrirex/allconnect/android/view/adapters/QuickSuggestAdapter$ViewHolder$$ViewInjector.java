/*
 * Binds the title and subtitle views of a suggestion row to a QuickSuggestAdapter.ViewHolder;
 * title's id comes from the design library's R imported here and subtitle's from the app's R, and
 * both must be present.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class QuickSuggestAdapter$ViewHolder$$ViewInjector<T extends QuickSuggestAdapter.ViewHolder> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.subtitle = finder.castView(finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'"), com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
  }
}
