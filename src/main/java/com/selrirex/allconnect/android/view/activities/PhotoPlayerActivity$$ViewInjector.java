/*
 * Binds the photo player's views to the activity's fields and routes clicks on four controls to
 * its handler methods. inject runs once the layout exists, and reset clears the fields again. Each
 * lookup is required, so a layout that lacks a listed id, or holds a view of another type, fails
 * at injection with a message naming the field or method. The play/pause, interval and stop
 * controls each get both a field and a click handler through the shared view variable, while the
 * change-device control gets only a handler.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PhotoPlayerActivity$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The id and description go to both the lookup and the cast, so whichever of the two fails can
    // name the field in its error.
    target.listView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.photo_scroller, "field 'listView'"), com.chromecast.allconnect.casttv.R.id.photo_scroller, "field 'listView'");
    target.pager = (ViewPager) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.photo_pager, "field 'pager'"), com.chromecast.allconnect.casttv.R.id.photo_pager, "field 'pager'");
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.toolbar, "field 'toolbar'"), com.chromecast.allconnect.casttv.R.id.toolbar, "field 'toolbar'");
    View view;
    view = (View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.play_pause, "field 'playPause' and method 'playPause'");
    target.playPause = (ImageButton) finder.castView(view, com.chromecast.allconnect.casttv.R.id.play_pause, "field 'playPause'");
    // A debouncing listener drops a click that arrives before the previous debounced click's reset
    // has run, so a fast double tap reaches playPause once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.playPause(p0);
      }
    });
    view = (View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.change_interval, "field 'changeInterval' and method 'onChangeIntervalClicked'");
    target.changeInterval = (ImageButton) finder.castView(view, com.chromecast.allconnect.casttv.R.id.change_interval, "field 'changeInterval'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onChangeIntervalClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.stop_streaming, "field 'stopStreaming' and method 'onStopStreamingClicked'");
    target.stopStreaming = (TextView) finder.castView(view, com.chromecast.allconnect.casttv.R.id.stop_streaming, "field 'stopStreaming'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onStopStreamingClicked(p0);
      }
    });
    target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.slideShowProgress, "field 'progressBar'"), com.chromecast.allconnect.casttv.R.id.slideShowProgress, "field 'progressBar'");
    // Only a click handler is bound for change_device; the activity keeps no field for this view,
    // so reset has nothing to clear for it.
    view = (View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.change_device, "method 'changeDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changeDevice(p0);
      }
    });
  }

  /**
   * Nulls the view fields only; the click listeners stay on the views and still call into the
   * target if those views are clicked.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.pager = null;
    target.toolbar = null;
    target.playPause = null;
    target.changeInterval = null;
    target.stopStreaming = null;
    target.progressBar = null;
  }
}
