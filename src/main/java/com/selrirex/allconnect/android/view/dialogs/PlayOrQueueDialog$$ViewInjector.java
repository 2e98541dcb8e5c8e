/*
 * Connects the play and queue views of the play-or-queue dialog to onPlayClicked and
 * onQueueClicked, each through its own debounced click listener. If either id is missing,
 * findRequiredView fails with the quoted description. reset clears nothing because no view fields
 * are bound.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class PlayOrQueueDialog$$ViewInjector<T extends PlayOrQueueDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_shared_media, "method 'onPlayClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.queue_shared_media, "method 'onQueueClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onQueueClicked();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
