/*
 * Binds the view with id gridRecyclerView into VideoFragment's recyclerView field when
 * ButterKnife.inject runs, and reset sets that field back to null; findRequiredView fails with the
 * "field 'recyclerView'" description if the layout lacks the id.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class VideoFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.VideoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.gridRecyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.recyclerView = null;
  }
}
