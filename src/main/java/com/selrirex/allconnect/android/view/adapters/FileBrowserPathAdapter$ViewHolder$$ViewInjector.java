/*
 * Fills a path-bar holder's name text and separator image from its item view, and reset sets both
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class FileBrowserPathAdapter$ViewHolder$$ViewInjector<T extends FileBrowserPathAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Both views are required, so injection fails, naming the field, when the layout lacks either
    // one.
    view = finder.findRequiredView(source, R.id.path_name, "field 'name'");
    target.name = finder.castView(view, R.id.path_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.path_separator, "field 'pathSeparator'");
    target.pathSeparator = finder.castView(view, R.id.path_separator, "field 'pathSeparator'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.pathSeparator = null;
  }
}
