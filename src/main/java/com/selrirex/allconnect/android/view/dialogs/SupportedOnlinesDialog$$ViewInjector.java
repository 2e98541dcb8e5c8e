/*
 * Binds the dialog's source list and title views from an inflated layout into its package-private
 * fields, and clears both fields on reset. Each lookup is required, so a layout that lacks either
 * id fails at bind time, and the quoted field name appears in the error message.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SupportedOnlinesDialog$$ViewInjector<T extends com.selrirex.allconnect.android.view.dialogs.SupportedOnlinesDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listRecyclerView, "field 'supportedSourcesList'");
    target.supportedSourcesList = finder.castView(view, R.id.listRecyclerView, "field 'supportedSourcesList'");
    view = finder.findRequiredView(source, R.id.bottom_sheet_title, "field 'title'");
    target.title = finder.castView(view, R.id.bottom_sheet_title, "field 'title'");
  }

  /**
   * Nulls both view fields so the dialog stops holding views it no longer shows.
   */
  @Override public void reset(T target) {
    target.supportedSourcesList = null;
    target.title = null;
  }
}
