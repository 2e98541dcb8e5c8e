/*
 * Binds the icon, title and subtitle views of a queue row to a QueueAdapter.ViewHolder. icon and
 * title must exist in the row layout, while subtitle is looked up with findOptionalView and is
 * left null when the layout has no such id, which is why bind code checks it before use.
 */
package com.selrirex.allconnect.android.view.adapters;

import com.chromecast.allconnect.casttv.R;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class QueueAdapter$ViewHolder$$ViewInjector<T extends QueueAdapter.ViewHolder> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    target.icon = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    target.title = finder.castView(finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'"), android.support.design.R.id.title, "field 'title'");
    target.subtitle = finder.castView(finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.subtitle, null), com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
    target.subtitle = null;
  }
}
