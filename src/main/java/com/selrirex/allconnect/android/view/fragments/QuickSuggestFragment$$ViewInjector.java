/*
 * Binds the subtitle title field, the language spinner and the suggestion list into a
 * QuickSuggestFragment, and routes clicks on search_subtitle to onSearchSubtitleClicked through a
 * debouncing listener. The search view is not stored in a field, so reset only nulls the three
 * bound fields.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class QuickSuggestFragment$$ViewInjector<T extends QuickSuggestFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.subtitle_title, "field 'subtitleTitle'");
    target.subtitleTitle = (EditText) finder.castView(view, R.id.subtitle_title, "field 'subtitleTitle'");
    view = (View) finder.findRequiredView(source, R.id.languages_spinner, "field 'spinner'");
    target.spinner = (Spinner) finder.castView(view, R.id.languages_spinner, "field 'spinner'");
    view = (View) finder.findRequiredView(source, R.id.quick_suggests, "field 'quickSuggests'");
    target.quickSuggests = (RecyclerView) finder.castView(view, R.id.quick_suggests, "field 'quickSuggests'");
    // This lookup exists only to attach the click listener. Because the view is required, a layout
    // without search_subtitle makes inject fail.
    view = (View) finder.findRequiredView(source, R.id.search_subtitle, "method 'onSearchSubtitleClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchSubtitleClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.subtitleTitle = null;
    target.spinner = null;
    target.quickSuggests = null;
  }
}
