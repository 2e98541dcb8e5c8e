/*
 * Binds the grid RecyclerView from the inflated layout into the fragment's artistsList field. It
 * fails with the quoted field name if the id is absent, and reset clears the field.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class ArtistsFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.ArtistsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridRecyclerView, "field 'artistsList'");
    target.artistsList = finder.castView(view, R.id.gridRecyclerView, "field 'artistsList'");
  }

  @Override public void reset(T target) {
    target.artistsList = null;
  }
}
