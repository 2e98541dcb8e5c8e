/*
 * Binds the slideshow speed dialog's seek bar and seconds label to its fields and wires the start
 * button to onStartClicked; the dialog runs inject on the view it inflates before it touches those
 * fields.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PhotoPlayerActivity$SlideshowSpeedDialog$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity.SlideshowSpeedDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.intervalSelector = (SeekBar) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.speed_selector, "field 'intervalSelector'"), com.chromecast.allconnect.casttv.R.id.speed_selector, "field 'intervalSelector'");
    target.secondsTextView = (TextView) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.seconds_textview, "field 'secondsTextView'"), com.chromecast.allconnect.casttv.R.id.seconds_textview, "field 'secondsTextView'");
    View view;
    // The start button has no field, only a handler; the clicked view is dropped because
    // onStartClicked takes no argument.
    view = (View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.start_slideshow, "method 'onStartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onStartClicked();
      }
    });
  }

  /**
   * Clears the two fields; the start button's listener stays in place.
   */
  @Override public void reset(T target) {
    target.intervalSelector = null;
    target.secondsTextView = null;
  }
}
