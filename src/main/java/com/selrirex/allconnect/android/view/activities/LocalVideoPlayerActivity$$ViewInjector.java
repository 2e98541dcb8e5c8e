/*
 * Looks up root_view and toolbar in the source and casts them into LocalVideoPlayerActivity's
 * rootView and toolbar fields. The field name is passed for the finder's error text if either view
 * is missing or of the wrong type, and reset nulls both fields.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class LocalVideoPlayerActivity$$ViewInjector<T extends LocalVideoPlayerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = (FrameLayout) finder.castView(view, R.id.root_view, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.rootView = null;
    target.toolbar = null;
  }
}
