/*
 * Binds BatterySaveModeFragment's textView to the noti_text view in the given source, failing
 * through findRequiredView if that view is absent, and clears the field again on reset.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class BatterySaveModeFragment$$ViewInjector<T extends BatterySaveModeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.noti_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.noti_text, "field 'textView'");
  }

  @Override public void reset(T target) {
    target.textView = null;
  }
}
