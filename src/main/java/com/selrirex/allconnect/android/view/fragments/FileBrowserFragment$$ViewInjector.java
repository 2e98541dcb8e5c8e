/*
 * Binds FileBrowserFragment's pathsView and filesView to the pathsRecyclerView and
 * filesRecyclerView views in the given source, failing through findRequiredView if either is
 * missing. Both fields are nulled on reset, so the fragment keeps no views after teardown.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class FileBrowserFragment$$ViewInjector<T extends FileBrowserFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pathsRecyclerView, "field 'pathsView'");
    target.pathsView = finder.castView(view, R.id.pathsRecyclerView, "field 'pathsView'");
    view = finder.findRequiredView(source, R.id.filesRecyclerView, "field 'filesView'");
    target.filesView = finder.castView(view, R.id.filesRecyclerView, "field 'filesView'");
  }

  @Override public void reset(T target) {
    target.pathsView = null;
    target.filesView = null;
  }
}
