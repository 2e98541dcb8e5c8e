/*
 * Binds the slideshow dialog's seek bar and seconds label to their fields and routes the start
 * button to onStartClicked through a debounced listener. castView checks each view against its
 * field's type. reset nulls both bound fields.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class SlideshowSettingsDialog$$ViewInjector<T extends SlideshowSettingsDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.speed_selector, "field 'intervalSelector'");
    // The seek bar's progress is the offset added to the minimum interval, so it must be bound
    // before onStartClicked reads it.
    target.intervalSelector = finder.castView(view, R.id.speed_selector, "field 'intervalSelector'");
    view = finder.findRequiredView(source, R.id.seconds_textview, "field 'secondsTextView'");
    target.secondsTextView = finder.castView(view, R.id.seconds_textview, "field 'secondsTextView'");
    view = finder.findRequiredView(source, R.id.start_slideshow, "method 'onStartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.intervalSelector = null;
    target.secondsTextView = null;
  }
}
