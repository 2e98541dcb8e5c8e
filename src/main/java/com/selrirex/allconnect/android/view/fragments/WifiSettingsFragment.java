/*
 * Shows a message asking the user to turn on or connect to Wi-Fi, with a button that opens the
 * system Wi-Fi settings. newInstance stores an exception reason ordinal and a theme flag in the
 * arguments. onCreateView uses the flag to pick the light or dark layout, and onViewCreated uses
 * the ordinal to pick the message text.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

import unnamed.Logger;
import unnamed.WifiException;

public class WifiSettingsFragment extends Fragment {

    /**
     * exceptionType is expected to be a WifiException.Reason ordinal, and colorTheme 1 selects the
     * dark layout.
     */
    public static WifiSettingsFragment newInstance(int exceptionType, int colorTheme) {
        final Bundle args = new Bundle();
        args.putInt("EXCEPTION_TYPE_ARG", exceptionType);
        args.putInt("COLOR_THEME_ARG", colorTheme);

        final WifiSettingsFragment fragment = new WifiSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Arguments are read without a null check, so the fragment is expected to be created
        // through newInstance.
        final int colorTheme = getArguments().getInt("COLOR_THEME_ARG");
        // 1 selects the dark theme
        if (colorTheme == 1) {
            view = inflater.inflate(R.layout.fragment_wifi_settings_dark, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_wifi_settings, container, false);
        }
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The message view is looked up by the design library's text id, which both layouts must
        // contain.
        final TextView textView = ButterKnife.findById(view, android.support.design.R.id.text);

        final Bundle args = getArguments();
        if (args != null) {
            final int exceptionTypeOrdinal = args.getInt("EXCEPTION_TYPE_ARG");
            // Ordinals are compared directly. A value that matches neither reason leaves the
            // layout's default text.
            if (WifiException.Reason.WIFI_NOT_ENABLED.ordinal() == exceptionTypeOrdinal) {
                textView.setText(getString(R.string.turn_on_wifi_message));
            } else if (WifiException.Reason.WIFI_NOT_CONNECTED.ordinal() == exceptionTypeOrdinal) {
                textView.setText(getString(R.string.connnet_to_wifi_message));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.wifi_settings)
    public void onClickWifiSettings() {
        try {
            // If no activity handles the Wi-Fi settings action, the click is logged and otherwise
            // does nothing.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Logger.debug(e, "No Wi-Fi settings screen available");
        }
    }
}
