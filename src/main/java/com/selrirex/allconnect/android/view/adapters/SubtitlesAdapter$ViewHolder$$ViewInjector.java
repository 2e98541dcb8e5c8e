/*
 * Binds the subtitle row holder's radio button and name text view from an inflated row view, and
 * clears them again. inject looks up each view by id as a required view, so a row layout missing
 * either id fails the lookup. It then casts the view to the field's type. reset sets the same two
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SubtitlesAdapter$ViewHolder$$ViewInjector<T extends SubtitlesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rd_downloaded_sub, "field 'subRadioButton'");
        target.subRadioButton = finder.castView(view, R.id.rd_downloaded_sub, "field 'subRadioButton'");
        view = finder.findRequiredView(source, R.id.subtitle_name, "field 'subtitleName'");
        target.subtitleName = finder.castView(view, R.id.subtitle_name, "field 'subtitleName'");
    }

    @Override public void reset(T target) {
        target.subRadioButton = null;
        target.subtitleName = null;
    }
}
