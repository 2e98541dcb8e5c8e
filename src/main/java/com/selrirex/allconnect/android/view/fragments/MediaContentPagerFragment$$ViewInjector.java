/*
 * Binds MediaContentPagerFragment's pager and tabLayout fields to views in an inflated layout, and
 * clears them again. findRequiredView fails when an id is missing and names the field in its error
 * with the quoted text. castView converts the found view to the field's type.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class MediaContentPagerFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.MediaContentPagerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_content_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.media_content_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
  }

  /**
   * Drops the references so the fragment no longer holds views from a destroyed layout.
   */
  @Override public void reset(T target) {
    target.pager = null;
    target.tabLayout = null;
  }
}
