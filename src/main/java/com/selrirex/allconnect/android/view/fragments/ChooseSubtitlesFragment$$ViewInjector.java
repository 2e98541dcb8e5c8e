/*
 * Binds ChooseSubtitlesFragment's subtitle list and no-subtitles text to their views in the given
 * source, failing through findRequiredView if any is missing. Clicks on add_subtitles go through a
 * debouncing listener, which drops rapid repeat clicks, to onAddSubtitlesClicked.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class ChooseSubtitlesFragment$$ViewInjector<T extends ChooseSubtitlesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.available_subtitles, "field 'subtitlesRecyclerView'");
    target.subtitlesRecyclerView = finder.castView(view, R.id.available_subtitles, "field 'subtitlesRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_no_subtitles_found, "field 'noSubtitles'");
    target.noSubtitles = finder.castView(view, R.id.tv_no_subtitles_found, "field 'noSubtitles'");
    view = finder.findRequiredView(source, R.id.add_subtitles, "method 'onAddSubtitlesClicked'");
    // The listener keeps a reference to target, and reset does not remove it, so it stays on the
    // view after the fields are cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onAddSubtitlesClicked();
      }
    });
  }

  /**
   * Clears only the two view fields, since the add button is never stored on the target.
   */
  @Override public void reset(T target) {
    target.subtitlesRecyclerView = null;
    target.noSubtitles = null;
  }
}
