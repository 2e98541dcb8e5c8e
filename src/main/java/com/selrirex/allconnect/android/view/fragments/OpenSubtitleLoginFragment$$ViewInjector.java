/*
 * Binds OpenSubtitleLoginFragment's username and password fields to their text views. Clicks on
 * the sign-up and login views go through debouncing listeners to the fragment's handlers, which
 * take no arguments. findRequiredView fails with the quoted description when an id is missing, and
 * reset clears the two fields but leaves the listeners on the views.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class OpenSubtitleLoginFragment$$ViewInjector<T extends com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.open_subtitle_username, "field 'username'");
    target.username = finder.castView(view, R.id.open_subtitle_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.open_subtitle_password, "field 'password'");
    target.password = finder.castView(view, R.id.open_subtitle_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.open_subtitle_sign_up, "method 'onSignUpClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          // The handler takes no view, so the clicked view is not passed on.
          target.onSignUpClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.login_open_subtitle, "method 'onLoginClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onLoginClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.username = null;
    target.password = null;
  }
}
