/*
 * Shows a bottom-anchored dialog that lists the media sources passed in as arguments and reports
 * the user's action back to the hosting activity. newInstance stores the source names in the
 * arguments bundle, and onCreateView reads them back, builds the list adapter, routes its
 * callbacks and marks Dropbox as signed in when a token is stored. Choosing a source or asking to
 * log out dismisses the dialog and then calls the activity, while the info action opens a tutorial
 * screen. onStart sizes the window once it exists, to full screen width and a capped height at the
 * bottom.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.activities.TutorialActivity;
import com.selrirex.allconnect.android.view.adapters.SupportedSourcesListAdapter;

import unnamed.Logger;
import unnamed.TutorialResources;

public class SupportedOnlinesDialog extends DialogFragment {

    /**
     * Callback the hosting activity must implement, because onAttach casts the activity to it.
     */
    public interface OnlineSourceListener {
        void onSourceChosen(String sourceName);
        void onSourceSelected(String sourceName);
    }

    /**
     * Null until ButterKnife.inject runs in onCreateView; the injector's reset clears them again.
     */
    @InjectView(R.id.listRecyclerView) RecyclerView supportedSourcesList;
    @InjectView(R.id.bottom_sheet_title) TextView title;
    private OnlineSourceListener listener;
    private SupportedSourcesListAdapter adapter;

    public SupportedOnlinesDialog() { }

    /**
     * Stores the names under "SOURCES_ARG" so they survive when the framework re-creates the
     * fragment through the empty constructor.
     */
    public static SupportedOnlinesDialog newInstance(String[] mediaSources) {
        Bundle arguments = new Bundle();
        arguments.putStringArray("SOURCES_ARG", mediaSources);
        SupportedOnlinesDialog fragment = new SupportedOnlinesDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnlineSourceListener.
        listener = (OnlineSourceListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A tap outside the sheet dismisses it, unlike the URL parsing dialog.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_source_selection, container, false);
        // Must run before title or supportedSourcesList is used, since both are null until they
        // are bound.
        ButterKnife.inject(this, view);

        title.setText(R.string.select_online);

        Bundle arguments = getArguments();
        String[] sources = arguments.getStringArray("SOURCES_ARG");

        // Adapter actions map crosswise: a logout request goes to listener.onSourceSelected, while
        // the adapter's own onSourceSelected goes to listener.onSourceChosen.
        adapter = new SupportedSourcesListAdapter(sources, new SupportedSourcesListAdapter.SourceActionListener() {
            @Override
            public void onLogoutRequested(String sourceName) {
                handleSourceSelected(sourceName);
            }

            @Override
            public void onInfoRequested(String sourceType) {
                openTutorial(sourceType);
            }

            @Override
            public void onSourceSelected(String sourceName) {
                handleSourceChosen(sourceName);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        supportedSourcesList.setLayoutManager(linearLayoutManager);
        supportedSourcesList.setAdapter(adapter);
        supportedSourcesList.setHasFixedSize(true);

        // update dropbox account if necessary
        SharedPreferences prefs = getActivity().getApplication().getSharedPreferences("DropboxPrefs",
                Context.MODE_PRIVATE);
        // A missing token reads as an empty string and counts as empty, so the adapter hears about
        // Dropbox only when a token is stored; the log line records whether a token is present,
        // not the token itself.
        String token = prefs.getString("PREF_KEY_DROPBOX_TOKEN", "");
        Logger.debug("Dropbox token is %s", TextUtils.isEmpty(token) ? "empty" : "present");
        if (!TextUtils.isEmpty(token)) {
            // The stored display name is passed with the signed-in flag, or an empty string if
            // none was saved.
            String displayAccount = prefs.getString("PREF_KEY_DROPBOX_APP", "");
            adapter.setDropboxAccount(true, displayAccount);
        }
        return view;
    }

    private void handleSourceSelected(String sourceName) {
        // Dismisses first and then notifies, so the activity gets the choice after the dialog has
        // been told to close.
        dismiss();
        listener.onSourceSelected(sourceName);
    }

    private void handleSourceChosen(String sourceName) {
        dismiss();
        listener.onSourceChosen(sourceName);
    }

    /**
     * Maps the source type to a tutorial without regard to case: "YouTube" lowers to "youtube" and
     * opens the YOUTUBE tutorial. Unknown types are logged and open nothing, and a detached
     * fragment does nothing at all.
     */
    private void openTutorial(String sourceType) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TutorialResources.TutorialType type = null;
            switch (sourceType.toLowerCase()) {
                case "youtube":
                    type = TutorialResources.TutorialType.YOUTUBE;
                    break;
                case "vimeo":
                    type = TutorialResources.TutorialType.VIMEO;
                    break;
                case "ted":
                    type = TutorialResources.TutorialType.TED;
                    break;
                default:
                    Logger.warn("Trying to open tutorial for unknown channel type: %s", sourceType);
                    break;
            }

            if (type != null) {
                // The tutorial slides in from the top while the current screen slides out at the
                // bottom.
                ActivityOptionsCompat opts = ActivityOptionsCompat.makeCustomAnimation(activity,
                        android.support.design.R.anim.abc_slide_in_top, android.support.design.R.anim.abc_slide_out_bottom);
                ActivityCompat.startActivity(activity, TutorialActivity.createIntent(activity, type), opts.toBundle());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only from onStart on, so sizing happens here; getDialog returns
        // null when the fragment is not shown as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.sources_selection_max_height);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height is half the screen, capped by the dimension: a 1920 px tall screen gives
            // 960, and a 600 px cap would cut that to 600.
            int height = Math.min(getResources().getDisplayMetrics().heightPixels / 2, maxHeight);
            params.x = 0;
            params.y = 0;
            params.width = width;
            params.height = height;
            // Zero offsets with bottom gravity keep the sheet flush with the bottom edge at full
            // width.
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        }
    }

    static class DialogReference {

        final SupportedOnlinesDialog dialog;

        DialogReference(SupportedOnlinesDialog outerDialog) {
            dialog = outerDialog;
        }
    }
}
