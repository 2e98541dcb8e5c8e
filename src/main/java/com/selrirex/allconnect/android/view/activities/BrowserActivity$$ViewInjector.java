/*
 * Binds BrowserActivity's views and click handlers. inject looks up each view by id under source
 * and casts the four field views to their declared types. It also wires five buttons to the
 * activity's click methods through debouncing listeners. reset clears only the four view fields
 * and leaves the listeners on the views. Each lookup's description string names its field or
 * method, for the error raised when a required view is absent.
 */
package com.selrirex.allconnect.android.view.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class BrowserActivity$$ViewInjector<T extends BrowserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
    // findRequiredView fails rather than returning null when the id is missing, so all four views
    // must exist in the layout.
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'"), R.id.tool_bar, "field 'toolbar'");
    target.webview = finder.castView((View) finder.findRequiredView(source, R.id.webview, "field 'webview'"), R.id.webview, "field 'webview'");
    target.webviewaddr = finder.castView((View) finder.findRequiredView(source, R.id.webview_addr, "field 'webviewaddr'"), R.id.webview_addr, "field 'webviewaddr'");
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_browser, "field 'progressBar'"), R.id.progress_browser, "field 'progressBar'");
    // One local is reused for every button; each listener captures target, not the view, so
    // reassigning it is harmless.
    View view;
    view = finder.findRequiredView(source, R.id.webview_addr_clear, "method 'OnWebViewClearClicked'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnWebViewClearClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.webview_back, "method 'OnWebViewBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnWebViewBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.webview_forward, "method 'OnWebViewForwardClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnWebViewForwardClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.webview_refresh, "method 'OnWebViewRefreshClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnWebViewRefreshClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.webview_stream, "method 'OnWebViewStreamClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnWebViewStreamClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.webview = null;
    target.webviewaddr = null;
    target.progressBar = null;
  }
}
