/*
 * Collects a username and password and passes them to an injected ShareLinkPresenter, and offers a
 * sign-up link that opens in a browser. The presenter is injected in onActivityCreated, attached
 * in onResume and detached in onPause, so login clicks need it to be injected first. The host
 * activity, as a LoginListener, is told when the view is ready. Through the Lifecycle callbacks,
 * onDetach2 reports success to it and onAttach2 reports failure.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

import javax.inject.Inject;

import unnamed.Lifecycle;
import unnamed.Logger;
import unnamed.ShareLinkPresenter;
import unnamed.ValueProvider;

public class OpenSubtitleLoginFragment extends Fragment implements Lifecycle {

    @Inject
    public ShareLinkPresenter presenter;

    @InjectView(R.id.open_subtitle_username)
    TextView username;

    @InjectView(R.id.open_subtitle_password)
    TextView password;

    private LoginListener listener;

    @OnClick(R.id.open_subtitle_sign_up)
    void onSignUpClicked() {
        try {
            // The sign-up address comes from a string resource. When no activity can view it, the
            // click is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_subtitle_sign_up_url))));
        } catch (ActivityNotFoundException e) {
            Logger.debug(e, "No browser available");
        }
    }

    @OnClick(R.id.login_open_subtitle)
    void onLoginClicked() {
        final CharSequence usernameText = username.getText();
        final CharSequence passwordText = password.getText();
        // Both fields are sent as typed, empty strings included; this handler does no checks.
        presenter.shareLink(usernameText.toString(), passwordText.toString());
    }

    public static Fragment newInstance() {
        return new OpenSubtitleLoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LoginListener, or this cast throws.
        listener = (LoginListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_subtitle_login, container, false);
        ButterKnife.inject(this, view);
        // setHasOptionsMenu(true) lets the fragment add items to the options menu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This null check and the ones below keep the callbacks from failing once onDetach has
        // cleared the listener.
        if (listener != null) {
            listener.onViewReady();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the super call, the host activity, which must implement ValueProvider with a
        // LoginInjector as its value, fills presenter.
        super.onActivityCreated(savedInstanceState);
        ((LoginInjector) ((ValueProvider) getActivity()).get()).inject(this);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's local class name is passed to the presenter along with this fragment.
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    public void onDetach2() {
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    @Override
    public void onAttach2() {
        if (listener != null) {
            listener.onLoginFailure();
        }
    }

    public interface LoginListener {

        void onViewReady();

        void onLoginSuccess();

        void onLoginFailure();
    }

    public interface LoginInjector {
        OpenSubtitleLoginFragment inject(OpenSubtitleLoginFragment fragment);
    }
}
