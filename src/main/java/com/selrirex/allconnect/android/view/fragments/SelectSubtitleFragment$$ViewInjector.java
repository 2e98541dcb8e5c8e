/*
 * Binds the subtitle picker's result list from its layout. inject requires the view with the
 * found_subtitles id and casts it into the field, and reset clears that field.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SelectSubtitleFragment$$ViewInjector<T extends SelectSubtitleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.found_subtitles, "field 'foundSubtitles'");
    target.foundSubtitles = finder.castView(view, R.id.found_subtitles, "field 'foundSubtitles'");
  }

  /**
   * Releases the view reference so the fragment does not keep it after its view hierarchy is gone.
   */
  @Override public void reset(T target) {
    target.foundSubtitles = null;
  }
}
