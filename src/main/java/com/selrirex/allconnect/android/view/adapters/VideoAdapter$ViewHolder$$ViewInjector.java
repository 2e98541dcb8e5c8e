/*
 * Fills and clears the four view fields of a VideoAdapter.ViewHolder. inject finds each view by id
 * in source and casts it to the field's type, and reset sets every field back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class VideoAdapter$ViewHolder$$ViewInjector<T extends VideoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Every lookup here is required, so the inflated layout must contain all four ids or
        // injection fails.
        target.thumb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.thumb, "field 'thumb'"), R.id.thumb, "field 'thumb'");
        target.queueBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.queue_btn, "field 'queueBtn'"), R.id.queue_btn, "field 'queueBtn'");
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'"), android.support.design.R.id.title, "field 'title'");
        target.subtitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'"), R.id.subtitle, "field 'subtitle'");
    }

    /**
     * Drops the view references so the holder no longer points at the views.
     */
    public void reset(T target) {
        target.thumb = null;
        target.queueBtn = null;
        target.title = null;
        target.subtitle = null;
    }
}
