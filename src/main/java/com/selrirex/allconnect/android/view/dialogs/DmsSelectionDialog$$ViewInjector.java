/*
 * Binds the source-selection dialog's list, title, spinner container, refresh icon and spinner to
 * their fields. Clicks on the refresh icon go to onRefreshButtonClicked through a debounced
 * listener. Each findRequiredView fails with the quoted description if the id is absent, and
 * castView checks the view against the field's type. reset nulls all five bound fields, so the
 * dialog holds no views after teardown.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class DmsSelectionDialog$$ViewInjector<T extends DmsSelectionDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listRecyclerView, "field 'sourcesList'");
    target.sourcesList = finder.castView(view, R.id.listRecyclerView, "field 'sourcesList'");
    view = finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'");
    target.title = finder.castView(view, R.id.bottom_sheet_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.loading_animation_container, "field 'indicatorRefreshContainer'");
    target.indicatorRefreshContainer = finder.castView(view, R.id.loading_animation_container, "field 'indicatorRefreshContainer'");
    // The refresh icon is both a bound field and a click target, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.refresh_sources_img, "field 'refreshImg' and method 'onRefreshButtonClicked'");
    target.refreshImg = finder.castView(view, R.id.refresh_sources_img, "field 'refreshImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefreshButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_animation, "field 'loadingAnimation'");
    target.loadingAnimation = finder.castView(view, R.id.loading_animation, "field 'loadingAnimation'");
  }

  @Override public void reset(T target) {
    target.sourcesList = null;
    target.title = null;
    target.indicatorRefreshContainer = null;
    target.refreshImg = null;
    target.loadingAnimation = null;
  }
}
