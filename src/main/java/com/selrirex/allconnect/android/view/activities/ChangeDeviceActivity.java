/*
 * Shows the devices the injected presenter discovers and lets the user tap one to connect it,
 * handing the presenter the stream token or media from the launching intent. The presenter reports
 * back through the MediaPanel callbacks: they add list entries, toggle the loading indicator,
 * read, ask for, save or drop per-device passwords, show or dismiss the connecting dialog, and
 * start DeviceActivity for a device. A headless fragment, found by tag or added once, supplies the
 * component that injects the presenter in onStart. onPause detaches the presenter, empties the
 * list and unregisters the Wi-Fi receiver that onResume registers. The content frame and the list
 * swap visibility, so either the no-device help or Wi-Fi settings fragment is shown, or the device
 * list.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.DevicesListAdapter;
import com.selrirex.allconnect.android.view.dialogs.ConnectingDeviceDialog;
import com.selrirex.allconnect.android.view.fragments.NoDeviceDiscoveredFragment;
import com.selrirex.allconnect.android.view.fragments.WifiSettingsFragment;
import com.selrirex.allconnect.android.view.utils.WifiStateReceiver;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.DeviceSessionComponentFragment;
import unnamed.ContextException;
import unnamed.DevicesPresenter;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.MediaPanel;
import unnamed.MessageException;
import unnamed.SdkChecks;
import unnamed.SnackbarHelper;
import unnamed.WifiException;

/**
 * Activity that lets the user pick another device for the current stream or media.
 */
public class ChangeDeviceActivity extends BaseActivity
        implements MediaPanel, RecyclerView.OnItemTouchListener, ConnectingDeviceDialog.Listener,
        WifiStateReceiver.WifiStateListener, NoDeviceDiscoveredFragment.RefreshListener {

    /**
     * Lets onCreate find the fragment again after recreation, so a second one is only added when
     * none exists.
     */
    private static final String COMPONENT_FRAGMENT_TAG = "ChangeDeviceComponentFragment";

    private static final String STREAM_TOKEN_ARG = "STREAM_TOKEN_ARG";
    private static final String MEDIA_INFO_TOKEN_ARG = "MEDIA_INFO_TOKEN_ARG";
    /**
     * Used both as an intent extra and as the saved-state key, so onCreate reads it from either
     * place.
     */
    private static final String CURRENT_DEVICE_ID_ARG = "CURRENT_DEVICE_ID_ARG";

    /**
     * Null until onStart injects it through the component fragment, so onCreate must not use it.
     */
    @Inject
    public DevicesPresenter presenter;

    @InjectView(R.id.content_frame)
    View contentFrame;

    @InjectView(R.id.devices_list)
    RecyclerView recyclerView;

    @InjectView(R.id.tool_bar)
    Toolbar toolbar;

    /**
     * Comes from the fragment manager when one is found under COMPONENT_FRAGMENT_TAG, otherwise it
     * is created here and added.
     */
    private DeviceSessionComponentFragment componentFragment;

    /**
     * Receives every touch the list sees through onInterceptTouchEvent and turns confirmed single
     * taps into connect requests.
     */
    private GestureDetectorCompat gestureDetector;
    private DevicesListAdapter devicesAdapter;
    /** The current connected device, if any. */
    private String currentDeviceId;
    /**
     * A new receiver is made on each registerWifiReceiver call and set to null in onPause after it
     * is unregistered, so each resume and pause pair registers and unregisters exactly one
     * receiver.
     */
    private WifiStateReceiver wifiStateReceiver;

    /**
     * Create the intent to start this activity.
     * @param context             The context to launch with.
     * @param streamToken         The stream to play.
     * @param currentlyConnectedTo The current connected device ID.
     * @return The intent to start this activity.
     */
    public static Intent createStreamTokenIntent(Context context, StreamToken streamToken, String currentlyConnectedTo) {
        Intent targetIntent = new Intent(context, ChangeDeviceActivity.class);
        // Only this payload extra is set here; onStart checks the stream token before the media
        // extra.
        targetIntent.putExtra(STREAM_TOKEN_ARG, streamToken);
        targetIntent.putExtra(CURRENT_DEVICE_ID_ARG, currentlyConnectedTo);
        return targetIntent;
    }

    /**
     * Create the intent to start this activity.
     * @param context             The context to launch with.
     * @param mediaInfo             The media to play.
     * @param currentlyConnectedTo The current connected device ID.
     * @return The intent to start this activity.
     */
    public static Intent createMediaInfoIntent(Context context, MediaInfo mediaInfo, String currentlyConnectedTo) {
        Intent targetIntent = new Intent(context, ChangeDeviceActivity.class);
        // Only the media extra is set here, so onStart falls through to playWithMedia.
        targetIntent.putExtra(MEDIA_INFO_TOKEN_ARG, mediaInfo);
        targetIntent.putExtra(CURRENT_DEVICE_ID_ARG, currentlyConnectedTo);
        return targetIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_device);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.change_device);

        currentDeviceId = getIntent().getStringExtra(CURRENT_DEVICE_ID_ARG);

        if (savedInstanceState != null) {
            // After recreation the saved value replaces the intent value, even when the saved
            // value is null.
            currentDeviceId = savedInstanceState.getString(CURRENT_DEVICE_ID_ARG);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup comes before creation so that a fragment surviving recreation is reused
        // rather than duplicated.
        componentFragment = (DeviceSessionComponentFragment) fragmentManager.findFragmentByTag(COMPONENT_FRAGMENT_TAG);

        if (componentFragment == null) {
            // Need to make the fragment
            componentFragment = DeviceSessionComponentFragment.newInstance(currentDeviceId);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(componentFragment, COMPONENT_FRAGMENT_TAG);
            transaction.commit();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the starting device id; a value restored from saved state is the
        // one passed.
        devicesAdapter = new DevicesListAdapter(currentDeviceId);
        recyclerView.setAdapter(devicesAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // findChildViewUnder yields the row at the tap point; a tap between or below rows
                // gives NO_POSITION from getChildAdapterPosition and is ignored below.
                View itemUnderTouch = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int position = recyclerView.getChildAdapterPosition(itemUnderTouch);
                Logger.debug("Item %d tapped", position);

                if (position != RecyclerView.NO_POSITION) {
                    connectDeviceAt(position);
                }

                return super.onSingleTapConfirmed(event);
            }
        });
        // Registers this activity so its onInterceptTouchEvent can feed each event to the gesture
        // detector.
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Injection has to happen before the presenter calls below and before any later callback
        // that uses the presenter.
        componentFragment.getComponent().injectChangeDeviceActivity(this);

        StreamToken streamToken = getIntent().getParcelableExtra(STREAM_TOKEN_ARG);
        MediaInfo mediaInfo = getIntent().getParcelableExtra(MEDIA_INFO_TOKEN_ARG);

        // A stream token wins when both extras are present; with neither, nothing is handed to the
        // presenter.
        if (streamToken != null) {
            presenter.playWithToken(this, streamToken, getLocalClassName());
        } else if (mediaInfo != null) {
            presenter.playWithMedia(this, mediaInfo, getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiReceiver();
    }

    @Override
    protected void onPause() {
        // The presenter is detached before the list is emptied, and the list is only refilled by
        // later showThumbnail calls.
        LoadingIndicator.hideLoadingActivity(this);
        presenter.detach();
        devicesAdapter.clear();

        // Unregisters the receiver made in onResume; nulling it leaves no stale instance for the
        // next registerWifiReceiver.
        unregisterReceiver(wifiStateReceiver);
        wifiStateReceiver = null;

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so that onCreate prefers it over the intent extra after recreation.
        outState.putString(CURRENT_DEVICE_ID_ARG, currentDeviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true for the home item, which is routed through onBackPressed and so also
        // sets RESULT_CANCELED.
        boolean rv = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;

            default:
                rv = super.onOptionsItemSelected(item);

                break;
        }

        return rv;
    }

    /**
     * Connect to the device at the given position in the list.
     *
     * @param position The position of the device in the list.
     */
    private void connectDeviceAt(int position) {
        // The device id is read from the adapter at the tapped position; the outcome arrives later
        // through the presenter's callbacks.
        String deviceId = devicesAdapter.getDevice(position).deviceId;
        presenter.connectDevice(deviceId);
    }

    /**
     * Register to receive connectivity change broadcasts.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for connectivity changes, which the receiver passes on to the WifiStateListener
        // methods of this activity.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        wifiStateReceiver = new WifiStateReceiver(this);

        registerReceiver(wifiStateReceiver, intentFilter);
    }

    /**
     * Shows the connecting dialog, replacing one that is already shown.
     */
    private void showConnectingDialog(String url, String deviceName) {
        // The old dialog is removed and the new one shown in one transaction, so at most one is
        // under the "ConnectingDeviceDialog" tag; show commits the transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment connectingDeviceDialog = getSupportFragmentManager().findFragmentByTag("ConnectingDeviceDialog");

        if (connectingDeviceDialog != null) {
            transaction.remove(connectingDeviceDialog);
        }

        // Make the dialog and show.
        ConnectingDeviceDialog fragment = ConnectingDeviceDialog.newInstance(url, deviceName);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_UrlParsingDialog);
        fragment.show(transaction, "ConnectingDeviceDialog");
    }

    /**
     * Dismisses the dialog if it is showing.
     */
    private void dismissUrlParsingDialog() {
        // Uses the same tag as showConnectingDialog, so it reaches only the dialog that method
        // showed.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ConnectingDeviceDialog");

        if (fragment != null){
            fragment.dismiss();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false never takes the gesture from the list, so scrolling still works while
        // the detector only watches for taps.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // No-op.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // No-op.
    }

    @Override
    public void showThumbnail(String deviceName, @DrawableRes int iconResId, String deviceId, boolean isConnected) {
        // Appends one entry built from the reported name, id and icon; the list is only emptied in
        // onPause, onError and refreshDevices.
        devicesAdapter.addDevice(new DeviceInfo(deviceName, deviceId, iconResId));
    }

    @Override
    public void showItem(ContextException error) {
        // Only hides the loading indicator; the error itself is not shown.
        LoadingIndicator.hideLoadingActivity(this);
    }

    @Override
    public void showProgress() {
        LoadingIndicator.showLoadingActivity(this);
    }

    @Override
    public void hideProgress() {
        LoadingIndicator.hideLoadingActivity(this);
        // With zero entries the no-device help replaces the list; with one or more, for example 3,
        // the help is removed and the list shown.
        if (devicesAdapter.getItemCount() <= 0) {
            showNoDeviceFragment();
        } else {
            showDeviceList();
        }
    }

    @Override
    public void showPlaylist(WifiException error) {
        // Handled the same way as a Wi-Fi state error: the list is cleared and Wi-Fi settings are
        // shown.
        onError(error);
    }

    /**
     * Shows the no-device help in the content frame in place of the empty list.
     */
    private void showNoDeviceFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check keeps repeated hideProgress calls from replacing a help fragment that is
        // already shown.
        if (fragmentManager.findFragmentByTag("NoDeviceDiscoveredFragment") == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, NoDeviceDiscoveredFragment.create(), "NoDeviceDiscoveredFragment")
                    .commit();
        }
        contentFrame.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshRequested() {
        // Always clears the list and the presenter before discovering again.
        refreshDevices(true);
    }

    /**
     * Removes the help fragment only; the content frame and list visibility are left as they are.
     */
    public void hideNoDeviceFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment noDeviceDiscoveredFragment = (NoDeviceDiscoveredFragment) fragmentManager
                .findFragmentByTag("NoDeviceDiscoveredFragment");

        if (noDeviceDiscoveredFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(noDeviceDiscoveredFragment).commit();
        }
    }

    @Override
    public void setHeader(String deviceId) {
        // A missing or empty saved password makes the user enter one; otherwise the saved value is
        // passed straight to connectWithName.
        String savedPassword = getSavedPassword(deviceId);
        if (TextUtils.isEmpty(savedPassword)) {
            promptForPassword(deviceId);
        } else {
            presenter.connectWithName(deviceId, savedPassword);
        }
    }

    private String getSavedPassword(String deviceId) {
        SharedPreferences preferences = getSharedPreferences(AllConnectApplication.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // Passwords are keyed by device id in the app preference file; the empty default makes an
        // absent key look the same as an empty password.
        return preferences.getString(deviceId, "");
    }

    /**
     * The positive button passes the typed text, even when empty, to connectWithName; the negative
     * button or a cancel finishes the activity.
     */
    private void promptForPassword(final String deviceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_password);

        final EditText editText = new EditText(this);
        builder.setView(editText);

        builder.setPositiveButton(R.string.yes_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = editText.getText().toString();
                presenter.connectWithName(deviceId, password);
            }
        });

        builder.setNegativeButton(R.string.no_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog alertDialog = builder.show();
        // Touching outside no longer dismisses the dialog, but the back key still cancels it and
        // so finishes the activity.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void savePassword(String deviceId, String password) {
        SharedPreferences preferences = getSharedPreferences(AllConnectApplication.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(deviceId, password);
        // commit writes synchronously and returns whether it succeeded; the result is not checked.
        editor.commit();
    }

    @Override
    public void setFooter(String deviceId) {
        // The saved password is removed before prompting, so a later setHeader for this device
        // asks again instead of reusing it.
        SnackbarHelper.showSnackbar(this, R.string.invalid_password);
        removeSavedPassword(deviceId);
        promptForPassword(deviceId);
    }

    private void removeSavedPassword(String deviceId) {
        SharedPreferences preferences = getSharedPreferences(AllConnectApplication.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(deviceId);
        editor.commit();
    }

    @Override
    public void showGenre(String genre, String contentDescription) {
        // Stores the second argument under the first as key, the same key that setHeader and
        // setFooter read and remove.
        savePassword(genre, contentDescription);
    }

    @Override
    public void showError(MessageException e) {
        // The connecting dialog is closed before the message resource from the exception is shown.
        dismissUrlParsingDialog();
        SnackbarHelper.showSnackbar(this, e.getMessageResId());
    }

    /**
     * Method that will show Wi-Fi settings.
     *
     * @param error The exception for showing the Wifi settings.
     */
    private void showWifiSettings(WifiException error) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        WifiSettingsFragment settingsFragment = (WifiSettingsFragment) fragmentManager
                .findFragmentByTag("WifiSettingsFragment");

        // Show Wi-Fi settings.
        if (settingsFragment == null) {
            // The fragment receives the ordinal of the exception's reason and the constant 1 as
            // ints, and is only created when none is shown under its tag.
            settingsFragment = WifiSettingsFragment.newInstance(error.getReason().ordinal(), 1);

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, settingsFragment, "WifiSettingsFragment")
                    .commit();
        }

        // Hides the list while the settings fragment is in the content frame; hideWifiSettings
        // hides the frame again, and hideProgress shows the list.
        contentFrame.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Removes any no-device help, then shows the list in place of the content frame.
     */
    private void showDeviceList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment noDeviceDiscoveredFragment = (NoDeviceDiscoveredFragment) fragmentManager
                .findFragmentByTag("NoDeviceDiscoveredFragment");

        if (noDeviceDiscoveredFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(noDeviceDiscoveredFragment).commit();
        }

        contentFrame.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlbum(String url, String deviceName) {
        dismissUrlParsingDialog();
    }

    @Override
    public void showMessage(String deviceId) {
        // Scene transition options only where they are supported.
        Bundle activityOptsBundle = null;
        if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    (Pair<View, String>[]) null);
            activityOptsBundle = activityOptions.toBundle();
        }

        // The device id goes with -1, two nulls and this class name as caller; CLEAR_TOP brings an
        // existing DeviceActivity in the task forward and finishes the activities above it.
        Intent intent = DeviceActivity.createIntent(this, deviceId, -1, null, null,
                "ChangeDeviceActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.startActivity(this, intent, activityOptsBundle);
    }

    @Override
    public void showArtist(String url, String deviceName) {
        // Replaces any connecting dialog already shown with one for this url and device name.
        showConnectingDialog(url, deviceName);
    }

    @Override
    public void clearItems() {
        dismissUrlParsingDialog();
        // Closes the connecting dialog first, then reports the failed change of device.
        SnackbarHelper.showSnackbar(this, R.string.change_device_failed);
    }

    @Override
    public void onConnectionCancelled(String url) {
        // The cancelled connection is dropped before the presenter is refreshed.
        presenter.disconnectDevice(url);
        presenter.refresh();
    }

    @Override
    public void onError(WifiException error) {
        // The list and the presenter are cleared and loading stopped before Wi-Fi settings replace
        // the list.
        devicesAdapter.clear();
        presenter.clear();
        LoadingIndicator.hideLoadingActivity(this);
        showWifiSettings(error);
    }

    @Override
    public void onFailover() {
        // Devices are rediscovered only when the presenter reports that authentication is
        // required.
        if (presenter.isAuthRequired()) {
            refreshDevices(true);
        }
    }

    @Override
    public void onConnected() {
        if (presenter.isAuthRequired()) {
            refreshDevices(true);
        }
    }

    /**
     * With true, the list and presenter are emptied before discover(true); with false only
     * discover(false) runs, and every caller here passes true.
     */
    private void refreshDevices(boolean clearDevices) {
        if (clearDevices) {
            devicesAdapter.clear();
            presenter.refresh();
        }
        presenter.discover(clearDevices);
    }

    @Override
    public void onConnecting() {
        // A connecting Wi-Fi state removes the settings fragment so the content frame no longer
        // covers the screen.
        hideWifiSettings();
    }

    private void hideWifiSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment settingsFragment = fragmentManager
                .findFragmentByTag("WifiSettingsFragment");

        if (settingsFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(settingsFragment).commit();
        }

        // Only the frame is hidden; the list becomes visible again through hideProgress once
        // devices are reported.
        contentFrame.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both end here, so leaving without choosing always
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * A device entry shown in the list.
     */
    public static class DeviceInfo {
        public String deviceName;
        public String deviceId;
        @DrawableRes
        public int    iconId;

        public DeviceInfo(String deviceName, String deviceId, int iconId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
            this.iconId = iconId;
        }
    }
}
