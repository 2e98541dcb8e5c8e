/*
 * Binds the disconnecting dialog's cancel view to onCancelClicked with a debounced click listener.
 * A missing R.id.cancel makes findRequiredView fail, and reset clears nothing because no view
 * fields are kept.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class DisconnectingDialog$$ViewInjector<T extends DisconnectingDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
