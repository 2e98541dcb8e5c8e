package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.NoDeviceDiscoveredFragment;
import com.selrirex.allconnect.android.view.fragments.WifiSettingsFragment;
import com.selrirex.allconnect.android.view.layouts.DeviceColumnLayout;
import com.selrirex.allconnect.android.view.layouts.DevicesActivityPageIndicator;
import com.selrirex.allconnect.android.view.utils.WifiStateReceiver;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.ContextException;
import unnamed.DepthPageTransformer;
import unnamed.DetailPanel;
import unnamed.DevicePagerAdapter;
import unnamed.DevicesComponent;
import unnamed.DevicesComponentFragment;
import unnamed.DevicesPagerRunnable;
import unnamed.DevicesPresenter2;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.ValueProvider;
import unnamed.WifiException;

/**
 * The launcher screen: a pager of device columns filled by discovery, with the no-device and Wi-Fi
 * help in the content frame when nothing can be shown. A shared text link is parsed here and the
 * parsed media waits for the device the user opens next.
 */
public class DevicesActivity extends BaseActivity implements DetailPanel, ValueProvider,
        DeviceColumnLayout.OnDeviceClickListener, NoDeviceDiscoveredFragment.RefreshListener,
        UrlParsingDialog.UrlParsingListener, WifiStateReceiver.WifiStateListener {

    private static final String COMPONENT_FRAGMENT_TAG = "DevicesComponentFragment";
    private static final String NO_DEVICE_FRAGMENT_TAG = "NoDeviceDiscoveredFragment";
    private static final String WIFI_FRAGMENT_TAG = "WifiSettingsFragment";
    private static final String BATTERY_FRAGMENT_TAG = "BatterySaveModeFragment";
    private static final String URL_PARSING_DIALOG_TAG = "UrlParsingDialog";
    /** Rows of each device column; matches rowCount in device_devices_two_columns. */
    private static final int DEVICES_PER_COLUMN = 2;
    private static final float COLUMN_ROTATION = 20f;

    @Inject
    public DevicesPresenter2 presenter;
    @Inject
    public AllConnectApplication application;
    @Inject
    public SharedPreferences preferences;

    private DevicesComponentFragment componentFragment;
    private ViewPager pager;
    private DevicePagerAdapter pagerAdapter;
    private DevicesActivityPageIndicator pageIndicator;
    private View contentFrame;
    private WifiStateReceiver wifiStateReceiver;
    /** Set when the Wi-Fi help was taken down on connecting, so that connected still refreshes. */
    private boolean wifiHelpHiddenOnConnecting;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DevicesActivity.class);
    }

    /**
     * A page transformer only runs on scroll; a zero fake drag applies it to the pages shown.
     */
    public static void nudgePager(ViewPager pager) {
        if (!pager.isFakeDragging() && pager.beginFakeDrag()) {
            pager.fakeDragBy(0f);
            pager.endFakeDrag();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        contentFrame = findViewById(R.id.content_frame);
        pager = (ViewPager) findViewById(R.id.devices_pager);
        pageIndicator = (DevicesActivityPageIndicator) findViewById(R.id.devices_indicator);
        int columns = getResources().getInteger(R.integer.devices_pages_per_screen);
        pagerAdapter = new DevicePagerAdapter(this, columns, DEVICES_PER_COLUMN);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(columns);
        pager.setPageTransformer(false, new DepthPageTransformer(columns, COLUMN_ROTATION));
        pageIndicator.setViewPager(pager);

        // The component fragment is retained, so the component outlives rotation; it is attached
        // now because the fragments below ask for the component when their activity is created.
        FragmentManager fragmentManager = getSupportFragmentManager();
        componentFragment = (DevicesComponentFragment) fragmentManager.findFragmentByTag(COMPONENT_FRAGMENT_TAG);
        if (componentFragment == null) {
            componentFragment = DevicesComponentFragment.newInstance();
            fragmentManager.beginTransaction().add(componentFragment, COMPONENT_FRAGMENT_TAG).commitNow();
        }
        if (fragmentManager.findFragmentByTag(BATTERY_FRAGMENT_TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.battery_save_mode_frame, BatterySaveModeFragment.newInstance(), BATTERY_FRAGMENT_TAG)
                    .commit();
        }
        if (savedInstanceState == null) {
            handleSharedText(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(SettingsActivity.createIntent(this));
            return true;
        }
        if (item.getItemId() == R.id.action_local_media) {
            presenter.openDevice("LOCAL_DEVICE_ID");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSharedText(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        componentFragment.getComponent().injectDevicesActivity(this);
        presenter.attach(this, getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        wifiStateReceiver = new WifiStateReceiver(this);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(wifiStateReceiver);
        wifiStateReceiver = null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        LoadingIndicator.hideLoadingActivity(this);
        presenter.detach();
        super.onStop();
    }

    @Override
    public Object get() {
        return componentFragment.getComponent();
    }

    /**
     * A link shared to the app (SEND text/plain) is parsed by the blocking dialog.
     */
    private void handleSharedText(Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText == null) {
            return;
        }
        UrlParsingDialog dialog = UrlParsingDialog.newInstance(sharedText);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_UrlParsingDialog);
        dialog.show(getSupportFragmentManager(), URL_PARSING_DIALOG_TAG);
    }

    @Override
    public void onMediaParsed(MediaInfo mediaInfo) {
        // The media is played on the device the user opens next.
        presenter.setPendingMedia(mediaInfo);
    }

    @Override
    public void onDeviceClick(View view, DeviceColumnLayout.DeviceViewInfo info) {
        presenter.openDevice(info.getDeviceId());
    }

    @Override
    public void onRefreshRequested() {
        refreshDevices();
    }

    private void refreshDevices() {
        pagerAdapter.clear();
        pageIndicator.notifyDataSetChanged();
        presenter.refresh();
        presenter.discover(true);
    }

    @Override
    public void showProgress() {
        LoadingIndicator.showLoadingActivity(this);
    }

    @Override
    public void hideProgress() {
        LoadingIndicator.hideLoadingActivity(this);
        if (pagerAdapter.getDeviceCount() == 0) {
            showContentFragment(NoDeviceDiscoveredFragment.create(), NO_DEVICE_FRAGMENT_TAG);
        } else {
            hideContentFragments();
        }
    }

    @Override
    public void showDetails(String deviceName, String deviceId, @DrawableRes int iconRes, @Nullable MediaInfo mediaInfo) {
        startActivity(DeviceActivity.createIntent(this, deviceId, iconRes, deviceName, mediaInfo,
                "DevicesActivity"));
    }

    @Override
    public void showPlaylist(WifiException error) {
        onError(error);
    }

    @Override
    public void showThumbnail(String deviceName, @DrawableRes int iconRes, String deviceId, boolean active) {
        hideContentFragments();
        pagerAdapter.addOrUpdateDevice(
                DeviceColumnLayout.DeviceViewInfo.create(deviceName, iconRes, deviceId, active), this);
        pageIndicator.notifyDataSetChanged();
        pager.post(DevicesPagerRunnable.ofPager(pager));
    }

    @Override
    public void showItem(ContextException error) {
        Logger.error(error, "Discovery failed: %s", error.getErrorMessage());
        hideProgress();
    }

    /**
     * Called with the id of a device that has an active stream.
     */
    @Override
    public void setTitle(String deviceId) {
        pagerAdapter.setDeviceState(deviceId, true);
    }

    /**
     * Called with the id of a device whose stream was removed.
     */
    @Override
    public void setSubtitle(String deviceId) {
        pagerAdapter.setDeviceState(deviceId, false);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onError(WifiException error) {
        LoadingIndicator.hideLoadingActivity(this);
        pagerAdapter.clear();
        pageIndicator.notifyDataSetChanged();
        // The colour theme 0 is the light layout.
        showContentFragment(WifiSettingsFragment.newInstance(error.getReason().ordinal(), 0), WIFI_FRAGMENT_TAG);
    }

    @Override
    public void onConnected() {
        if (wifiHelpHiddenOnConnecting
                || getSupportFragmentManager().findFragmentByTag(WIFI_FRAGMENT_TAG) != null) {
            wifiHelpHiddenOnConnecting = false;
            hideContentFragments();
            refreshDevices();
        }
    }

    @Override
    public void onConnecting() {
        Fragment wifiFragment = getSupportFragmentManager().findFragmentByTag(WIFI_FRAGMENT_TAG);
        if (wifiFragment != null) {
            wifiHelpHiddenOnConnecting = true;
            hideContentFragments();
        }
    }

    @Override
    public void onFailover() {
        presenter.discover(false);
    }

    /**
     * The help fragments share the content frame, which is shown only while one of them is in it.
     */
    private void showContentFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commitAllowingStateLoss();
        }
        contentFrame.setVisibility(View.VISIBLE);
    }

    private void hideContentFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        contentFrame.setVisibility(View.GONE);
    }
}
