/*
 * Shows a blocking dialog with a loading indicator while a device connects, and names the device
 * in its text. newInstance stores the name and id in the arguments bundle, onAttach reads them
 * back and takes the host activity as the Listener, and onCreateView fills the label from the
 * stored name. Cancel dismisses the dialog and hands the id to the activity, while tapping outside
 * does not close it. The indicator is hidden on every pause and shown again on the next resume.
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
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

import unnamed.LoadingIndicator;

public class ConnectingDeviceDialog extends DialogFragment {

    private Listener listener;

    private String deviceName;
    private String deviceId;

    private boolean indicatorHidden;

    public interface Listener {
        void onConnectionCancelled(String deviceId);
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        dismiss();
        listener.onConnectionCancelled(deviceId);
    }

    public static ConnectingDeviceDialog newInstance(String deviceName, String deviceId) {
        Bundle args = new Bundle();
        args.putString("DEVICE_NAME_ARG", deviceName);
        args.putString("DEVICE_ID_ARG", deviceId);
        ConnectingDeviceDialog dialog = new ConnectingDeviceDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) activity;
        Bundle args = getArguments();
        if (args != null) {
            deviceName = args.getString("DEVICE_NAME_ARG");
            deviceId = args.getString("DEVICE_ID_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_blocking_ui, container, false);
        ButterKnife.inject(this, view);

        TextView text = ButterKnife.findById(view, R.id.parse_url);
        text.setText(String.format(getString(R.string.conneting_device), deviceName));

        LoadingIndicator.showLoadingView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only onPause sets the flag, so the first resume after onCreateView, which already showed
        // the indicator, skips this step.
        if (indicatorHidden) {
            LoadingIndicator.showLoadingView(getView());
            indicatorHidden = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingIndicator.hide(getView());
        indicatorHidden = true;
    }
}
