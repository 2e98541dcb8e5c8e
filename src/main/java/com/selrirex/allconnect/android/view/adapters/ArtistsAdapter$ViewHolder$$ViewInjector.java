/*
 * Finds the title, subtitle, queue button, artist thumbnail and container views of an artist grid
 * item in the source view, casts each to its holder field's type and assigns it, while reset nulls
 * those five fields. Each field is filled in one nested call: the inner findRequiredView locates
 * the view by id and the outer castView converts it, and both are given the same id and field
 * description for their error messages.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ArtistsAdapter$ViewHolder$$ViewInjector<T extends ArtistsAdapter.ViewHolder>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source) {
    holder.title = finder.castView(finder.findRequiredView(
        source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    holder.subtitle = finder.castView(finder.findRequiredView(
        source, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'"),
        com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    holder.queueBtn = finder.castView(finder.findRequiredView(
        source, com.chromecast.allconnect.casttv.R.id.queue_btn, "field 'queueBtn'"),
        com.chromecast.allconnect.casttv.R.id.queue_btn, "field 'queueBtn'");
    holder.artistThumb = finder.castView(finder.findRequiredView(
        source, com.chromecast.allconnect.casttv.R.id.artist_thumbnail, "field 'artistThumb'"),
        com.chromecast.allconnect.casttv.R.id.artist_thumbnail, "field 'artistThumb'");
    holder.container = finder.castView(finder.findRequiredView(
        source, com.chromecast.allconnect.casttv.R.id.container, "field 'container'"),
        com.chromecast.allconnect.casttv.R.id.container, "field 'container'");
  }

  @Override
  public void reset(T holder) {
    // Clears exactly the five fields that inject assigned.
    holder.title = null;
    holder.subtitle = null;
    holder.queueBtn = null;
    holder.artistThumb = null;
    holder.container = null;
  }
}
