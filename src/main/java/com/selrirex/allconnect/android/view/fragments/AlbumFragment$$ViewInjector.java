/*
 * Binds the grid RecyclerView from the inflated layout into the fragment's recyclerView field. It
 * fails with the quoted field name if the id is absent, and reset clears the field.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class AlbumFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.AlbumFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.gridRecyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.recyclerView = null;
  }
}
