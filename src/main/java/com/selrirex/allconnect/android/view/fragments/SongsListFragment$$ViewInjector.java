/*
 * Binds the song list fragment's views from a source view into its fields and wires the play-all
 * button, then clears those fields on reset. Views found with findOptionalView may leave a field
 * null when the layout lacks the id, while required lookups fail when it is absent.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class SongsListFragment$$ViewInjector<T extends SongsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.header_icon, null);
    target.headerIcon = view;
    view = finder.findOptionalView(source, android.support.design.R.id.title, null);
    target.title = finder.castView(view, android.support.design.R.id.title, "field 'title'");
    view = finder.findOptionalView(source, R.id.subtitle, null);
    target.artist = finder.castView(view, R.id.subtitle, "field 'artist'");
    view = finder.findRequiredView(source, R.id.total_songs, "field 'totalSongs'");
    target.totalSongs = finder.castView(view, R.id.total_songs, "field 'totalSongs'");
    view = finder.findRequiredView(source, R.id.songsList, "field 'songsList'");
    target.songsList = finder.castView(view, R.id.songsList, "field 'songsList'");
    view = finder.findOptionalView(source, R.id.indexBar, null);
    target.indexBar = finder.castView(view, R.id.indexBar, "field 'indexBar'");
    // The play-all button is required but is kept in no field; a debouncing listener drops rapid
    // repeat taps and forwards one of them to onPlayallClicked.
    view = finder.findRequiredView(source, R.id.fab_playall, "method 'onPlayallClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlayallClicked();
        }
      });
  }

  /**
   * Nulls every bound field, so the fragment holds no views once its view is torn down.
   */
  @Override public void reset(T target) {
    target.headerIcon = null;
    target.title = null;
    target.artist = null;
    target.totalSongs = null;
    target.songsList = null;
    target.indexBar = null;
  }
}
