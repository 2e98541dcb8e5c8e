/*
 * Binds the nine view fields of a PlaylistsAdapter.ViewHolder to the views inside one playlist
 * grid item, and clears them again. ButterKnife.inject, called from the holder's constructor,
 * hands this injector the holder as target and the item view as source. inject must run before any
 * bind code reads the fields, and reset drops every reference.
 */
package com.selrirex.allconnect.android.view.adapters;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.chromecast.allconnect.casttv.R;

public class PlaylistsAdapter$ViewHolder$$ViewInjector<T extends PlaylistsAdapter.ViewHolder> implements Injector<T> {
  /**
   * Each field is looked up by its id in source with findRequiredView, which fails with an error
   * naming the field if the id is absent, and is then cast to the field's declared view type by
   * castView.
   */
  @Override public void inject(Finder finder, final T target, Object source) {
    target.thumbsContainer = finder.castView(finder.findRequiredView(source, R.id.thumbs_container, "field 'thumbsContainer'"), R.id.thumbs_container, "field 'thumbsContainer'");
    target.title = finder.castView(finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'"), android.support.design.R.id.title, "field 'title'");
    target.subtitle = finder.castView(finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'");
    target.queueBtn = finder.castView(finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'"), R.id.queue_btn, "field 'queueBtn'");
    target.iconLeftTop = finder.castView(finder.findRequiredView(source, R.id.playlist_icon_left_top, "field 'iconLeftTop'"), R.id.playlist_icon_left_top, "field 'iconLeftTop'");
    target.iconRightTop = finder.castView(finder.findRequiredView(source, R.id.playlist_icon_right_top, "field 'iconRightTop'"), R.id.playlist_icon_right_top, "field 'iconRightTop'");
    target.iconLeftBottom = finder.castView(finder.findRequiredView(source, R.id.playlist_icon_left_bottom, "field 'iconLeftBottom'"), R.id.playlist_icon_left_bottom, "field 'iconLeftBottom'");
    target.iconRightBototm = finder.castView(finder.findRequiredView(source, R.id.playlist_icon_right_bottom, "field 'iconRightBototm'"), R.id.playlist_icon_right_bottom, "field 'iconRightBototm'");
    target.container = finder.castView(finder.findRequiredView(source, R.id.container, "field 'container'"), R.id.container, "field 'container'");
  }

  /**
   * Sets every bound field back to null so the holder no longer holds views; inject has to run
   * again before the fields are used.
   */
  @Override public void reset(T target) {
    target.thumbsContainer = null;
    target.title = null;
    target.subtitle = null;
    target.queueBtn = null;
    target.iconLeftTop = null;
    target.iconRightTop = null;
    target.iconLeftBottom = null;
    target.iconRightBototm = null;
    target.container = null;
  }
}
