/*
 * Binds the playlist grid RecyclerView into PlaylistsFragment.gridView on inject and nulls it on
 * reset. findRequiredView fails if the layout has no gridRecyclerView.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class PlaylistsFragment$$ViewInjector<T extends PlaylistsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = (RecyclerView) finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
  }

  @Override public void reset(T target) {
    target.gridView = null;
  }
}
