/*
 * Shows a blocking dialog while shared text is parsed as a media URL and hands the result to the
 * hosting activity. The text comes in through the arguments, is read in onAttach and is sent in
 * onStart to the injected presenter, with this dialog as the listener; onStop detaches the
 * presenter. The ConnectionListener callbacks serve as parsing events: onDeviceSelected shows
 * progress, onMediaChanged delivers the parsed media, and onConnecting and onDisconnected show
 * error texts.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.ConnectionListener;
import unnamed.LoadingIndicator;
import unnamed.StreamService2;
import unnamed.ValueProvider;

public class UrlParsingDialog extends DialogFragment implements ConnectionListener {

    /**
     * Null until onActivityCreated, which the framework calls before onStart, so the presenter is
     * set by the time parseUrl is called.
     */
    @Inject public StreamService2 presenter;

    public interface UrlParsingDialogComponent {
        UrlParsingDialog inject(UrlParsingDialog fragment);
    }
    public interface UrlParsingListener {
        void onMediaParsed(MediaInfo url);
    }

    @InjectView(R.id.parse_url) TextView tvParseUrl;
    private String sharedText;
    private UrlParsingListener listener;

    /**
     * Cancels parsing for this text before closing; the state-loss variant lets the dismissal go
     * ahead even after the activity has saved its state.
     */
    @OnClick(R.id.cancel) void onCancelClicked() {
        presenter.cancelParsing(sharedText);
        dismissAllowingStateLoss();
    }

    public UrlParsingDialog() { }

    public static UrlParsingDialog newInstance(String sharedText) {
        Bundle arguments = new Bundle();
        arguments.putString("SHARED_TEXT_ARG", sharedText);
        UrlParsingDialog fragment = new UrlParsingDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement UrlParsingListener.
        listener = (UrlParsingListener) activity;
        // handle arguments
        Bundle args = getArguments();
        if (args != null) {
            sharedText = args.getString("SHARED_TEXT_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A stray tap outside the dialog does not abandon the parse.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_blocking_ui, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity must be a ValueProvider whose value is a UrlParsingDialogComponent;
        // otherwise the casts that follow throw.
        super.onActivityCreated(savedInstanceState);
        ((UrlParsingDialogComponent)((ValueProvider)getActivity()).get()).inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a dialog that returns from the background parses the text again.
        presenter.parseUrl(sharedText, this, getActivity().getLocalClassName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with parseUrl in onStart, so the presenter holds this listener only while the
        // dialog is started.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void onConnecting() {
        // parsing failed, show error
        LoadingIndicator.hide(getView());
        tvParseUrl.setText(R.string.url_parsing_error);
    }

    @Override
    public void onMediaChanged(MediaInfo mediaInfo) {
        // media info was parsed, hand it to the listener
        LoadingIndicator.hide(getView());
        // Closes the dialog before passing the media on, allowing state loss because the presenter
        // decides when this callback arrives.
        dismissAllowingStateLoss();
        listener.onMediaParsed(mediaInfo);
    }

    @Override
    public void onDeviceSelected(String deviceName) {
        // start parsing url
        tvParseUrl.setText(R.string.parsing_url);
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void onDisconnected() {
        // the url points to an unsupported YouTube playlist
        LoadingIndicator.hide(getView());
        tvParseUrl.setText(R.string.unsupported_youtube_playlist);
    }

}
