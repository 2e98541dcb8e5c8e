/*
 * Binds the required RecyclerView with id gridRecyclerView to the timeline fragment's gridView
 * field, failing if the layout lacks it; reset clears that field again.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class TimelineFragment$$ViewInjector<T extends TimelineFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
  }

  @Override public void reset(T target) {
    target.gridView = null;
  }
}
