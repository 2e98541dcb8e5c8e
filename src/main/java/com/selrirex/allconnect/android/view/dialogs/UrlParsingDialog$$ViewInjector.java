/*
 * Binds the status text view into the dialog and wires the cancel view so that a click calls
 * onCancelClicked. The click goes through a debouncing listener that drops rapid repeat clicks.
 * Both views are required, and reset clears only the text field, leaving the click listener on the
 * view.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class UrlParsingDialog$$ViewInjector<T extends com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parse_url, "field 'tvParseUrl'");
    target.tvParseUrl = finder.castView(view, R.id.parse_url, "field 'tvParseUrl'");
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onCancelClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.tvParseUrl = null;
  }
}
