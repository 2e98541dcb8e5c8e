/*
 * Wires MiniPlayerFragment's thumbnail, title, subtitle and three control buttons to views in its
 * layout. Clicks on the next, previous and play/pause buttons and on the miniplayer root go to the
 * fragment's handler methods. Each click passes through a DebouncingOnClickListener, which drops a
 * click that comes too soon after another. reset clears the field references but leaves the
 * listeners on the views.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class MiniPlayerFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous click listeners below can call its handlers.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'thumbnail'");
    // The title id comes from the design support library's R class, not the app's own R.
    view = finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'");
    target.title = finder.castView(view, android.support.design.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    // The description names both the field and the handler, so a missing view is reported against
    // both.
    view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'nextClicked'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.nextClicked(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.previous, "field 'prev' and method 'prevClicked'");
    target.prev = finder.castView(view, R.id.previous, "field 'prev'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.prevClicked(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'playPauseClicked'");
    target.playPause = finder.castView(view, R.id.play_pause, "field 'playPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.playPauseClicked(clicked);
        }
      });
    // The miniplayer root only gets a click handler; no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.miniplayer, "method 'layoutClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.layoutClicked(clicked);
        }
      });
  }

  @Override public void reset(T target) {
    target.thumbnail = null;
    target.title = null;
    target.subtitle = null;
    target.next = null;
    target.prev = null;
    target.playPause = null;
  }
}
