/*
 * Binds the photo grid and the slideshow button of a PhotoFragment from its inflated view, and
 * routes button clicks to the fragment's onSlideshowClicked. inject fills the fields and attaches
 * the listener; reset nulls both fields again so the fragment stops holding the views.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class PhotoFragment$$ViewInjector<T extends PhotoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.gridRecyclerView, "field 'gridView'");
    target.gridView = (RecyclerView) finder.castView(view, R.id.gridRecyclerView, "field 'gridView'");
    // The same lookup serves both the fab field and the click binding, so a layout without
    // float_button_slideshow makes inject fail.
    view = (View) finder.findRequiredView(source, R.id.float_button_slideshow, "field 'fab' and method 'onSlideshowClicked'");
    target.fab = (FloatingActionButton) finder.castView(view, R.id.float_button_slideshow, "field 'fab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSlideshowClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.gridView = null;
    target.fab = null;
  }
}
