/*
 * Fills the name and icon fields of a SourcesListAdapter row holder with required views found by
 * id in the source, cast to each field's type. reset sets both fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SourcesListAdapter$ViewHolder$$ViewInjector<T extends SourcesListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'sourceName'");
    target.sourceName = finder.castView(view, R.id.name, "field 'sourceName'");
    view = finder.findRequiredView(source, R.id.icon, "field 'sourceIcon'");
    target.sourceIcon = finder.castView(view, R.id.icon, "field 'sourceIcon'");
  }

  @Override public void reset(T target) {
    target.sourceName = null;
    target.sourceIcon = null;
  }
}
