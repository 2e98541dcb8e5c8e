/*
 * Shows a message that no device was found, built from an HTML string resource. A refresh button
 * asks the host activity, as a RefreshListener, to search again.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

public class NoDeviceDiscoveredFragment extends Fragment {

    private final IntentFilter networkFilter;
    private RefreshListener listener;

    public NoDeviceDiscoveredFragment() {
        networkFilter = new IntentFilter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrowing with the activity's description makes a host without the interface fail
            // when the fragment attaches, not on the first click.
            listener = (RefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_device_discovered, container, false);
        // Views are bound before the text is set. The text resource may hold markup, which
        // Html.fromHtml turns into styled text.
        ButterKnife.inject(this, view);
        final TextView noDeviceText = (TextView) ButterKnife.findById(view, R.id.no_device_discovered_text);
        noDeviceText.setText(Html.fromHtml(getString(R.string.no_device_discovered)));
        return view;
    }

    // Try to refresh the device list again
    @OnClick(R.id.refresh_button)
    public void onClickRefresh(View view) {
        // listener is set in onAttach, so a click needs the fragment to be attached.
        listener.onRefreshRequested();
    }

    public interface RefreshListener {
        void onRefreshRequested();
    }

    /**
     * Has the same effect as the public constructor; no arguments are set.
     */
    public static NoDeviceDiscoveredFragment create() {
        return new NoDeviceDiscoveredFragment();
    }
}
