/*
 * Binds the search fragment's result list and text field from an inflated layout. inject looks up
 * each view by id, fails if it is missing, and casts it into the target's field; reset sets both
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SearchListFragment$$ViewInjector<T extends SearchListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.search_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'editText'");
    target.editText = finder.castView(view, R.id.search_text, "field 'editText'");
  }

  /**
   * Drops the references so the fragment stops holding views whose hierarchy may have been
   * discarded.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.editText = null;
  }
}
