package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.dialogs.DisconnectingDialog;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.dialogs.PlayOrQueueDialog;
import com.selrirex.allconnect.android.view.dialogs.SupportedOnlinesDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import standin.facebook.FacebookSignIn;
import unnamed.AppException;
import unnamed.ContextException;
import unnamed.ControlsView;
import unnamed.DeviceActivityRunnable;
import unnamed.DeviceComponent;
import unnamed.DeviceComponentFragment;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.MessageException;
import unnamed.SdkChecks;
import unnamed.SnackbarHelper;
import unnamed.SourceOptionsPresenter;
import unnamed.ValueProvider;

/**
 * The screen of one connected device: its icon, the source buttons the SourceOptionsPresenter adds
 * (servers, music, photos, videos, disconnect, online, browser) and the mini players of the
 * streams running on it. As ValueProvider it hands out the DeviceComponent held by its
 * DeviceComponentFragment.
 */
public class DeviceActivity extends BaseActivity implements ValueProvider, ControlsView,
        DmsSelectionDialog.SourceListener, SupportedOnlinesDialog.OnlineSourceListener,
        DisconnectingDialog.Listener, MiniPlayerFragment.PlaybackListener, PlayOrQueueDialog.Listener {

    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";
    private static final String DEVICE_ICON_ARG = "DEVICE_ICON_ARG";
    private static final String DEVICE_NAME_ARG = "DEVICE_NAME_ARG";
    private static final String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";
    private static final String CALLING_CLASS_NAME_ARG = "CALLING_CLASS_NAME_ARG";
    private static final String COMPONENT_FRAGMENT_TAG = "DeviceComponentFragment";
    private static final String DISCONNECTING_DIALOG_TAG = "DisconnectingDialog";
    /** Time the user has to cancel the release of an idle device when leaving this screen. */
    private static final long DISCONNECT_DELAY_MS = 3000L;

    @Inject
    public AllConnectApplication application;
    @Inject
    public SourceOptionsPresenter sourceOptionsPresenter;

    private Toolbar toolbar;
    private ImageView deviceImage;
    private ViewGroup sourcesContainer;

    private DeviceComponentFragment componentFragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scheduledTask;
    private String deviceId;
    private String deviceName;
    private String callerName;
    /** Media handed over by the caller; played once the device is connected, then cleared. */
    private MediaInfo pendingMedia;
    private boolean passwordPromptShown = false;

    /**
     * @param iconRes     device icon, or -1 to let the presenter set it from the device type
     * @param deviceName  shown as title; may be null
     * @param mediaInfo   media to play once connected; may be null
     * @param callerName  simple name of the calling screen
     */
    public static Intent createIntent(Context context, String deviceId, @DrawableRes int iconRes,
                                      @Nullable String deviceName, @Nullable MediaInfo mediaInfo,
                                      String callerName) {
        return new Intent(context, DeviceActivity.class)
                .putExtra(DEVICE_ID_ARG, deviceId)
                .putExtra(DEVICE_ICON_ARG, iconRes)
                .putExtra(DEVICE_NAME_ARG, deviceName)
                .putExtra(MEDIA_INFO_ARG, mediaInfo)
                .putExtra(CALLING_CLASS_NAME_ARG, callerName);
    }

    /**
     * Run by DeviceActivityRunnable once the disconnect countdown is over: the device is released
     * unless something still plays on it, and the screen is left.
     */
    public static void runScheduledTask(DeviceActivity activity) {
        activity.scheduledTask = null;
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DISCONNECTING_DIALOG_TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
        if (activity.sourceOptionsPresenter != null) {
            activity.sourceOptionsPresenter.ensureSourcesLoaded();
        }
        activity.finish();
    }

    @Override
    public Object get() {
        return getComponent();
    }

    public DeviceComponent getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        deviceImage = (ImageView) findViewById(R.id.device_image);
        sourcesContainer = (ViewGroup) findViewById(R.id.sources_container);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        deviceId = source.getString(DEVICE_ID_ARG);
        deviceName = source.getString(DEVICE_NAME_ARG);
        callerName = source.getString(CALLING_CLASS_NAME_ARG);
        int iconRes = source.getInt(DEVICE_ICON_ARG, -1);
        // The pending media is taken from the intent only once, so a recreated screen does not
        // start it again.
        if (savedInstanceState == null) {
            pendingMedia = getIntent().getParcelableExtra(MEDIA_INFO_ARG);
        } else {
            pendingMedia = savedInstanceState.getParcelable(MEDIA_INFO_ARG);
        }

        if (iconRes > 0) {
            deviceImage.setImageResource(iconRes);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            getSupportActionBar().setTitle(deviceName);
        }

        FragmentManager fm = getSupportFragmentManager();
        componentFragment = (DeviceComponentFragment) fm.findFragmentByTag(COMPONENT_FRAGMENT_TAG);
        if (componentFragment == null) {
            componentFragment = DeviceComponentFragment.newInstance(deviceId);
            fm.beginTransaction().add(componentFragment, COMPONENT_FRAGMENT_TAG).commit();
        }

        if (savedInstanceState == null) {
            setupMiniPlayer(StreamToken.fromDeviceId(deviceId, MediaType2.VIDEO), R.id.miniplayer_frame);
            setupMiniPlayer(StreamToken.fromDeviceId(deviceId, MediaType2.IMAGE), R.id.miniplayer_frame_photo);
        }
        setupBatterySaveMode();
    }

    private void setupMiniPlayer(StreamToken streamToken, int frameId) {
        if (streamToken != null) {
            Fragment fragment = MiniPlayerFragment.newInstance(streamToken);
            getSupportFragmentManager().beginTransaction()
                    .replace(frameId, fragment, "MiniPlayerFragement" + streamToken)
                    .hide(fragment)
                    .commit();
        }
    }

    private void setupBatterySaveMode() {
        String tag = "BatterySaveModeFragment_DeviceActivity";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        } else {
            Fragment newFragment = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.battery_save_mode_frame, newFragment, tag)
                    .hide(newFragment)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fields are injected here, once the component fragment is attached.
        componentFragment.getComponent().inject(this);
        sourcesContainer.removeAllViews();
        sourceOptionsPresenter.attach(this, getLocalClassName());
        if (TextUtils.isEmpty(deviceName)) {
            String name = sourceOptionsPresenter.getDeviceName();
            if (!TextUtils.isEmpty(name)) {
                getSupportActionBar().setTitle(name);
            }
        }
    }

    @Override
    protected void onStop() {
        LoadingIndicator.hideLoadingActivity(this);
        sourceOptionsPresenter.detach();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (scheduledTask != null) {
            handler.removeCallbacks(scheduledTask);
            scheduledTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(DEVICE_ID_ARG, deviceId);
        outState.putString(DEVICE_NAME_ARG, deviceName);
        outState.putString(CALLING_CLASS_NAME_ARG, callerName);
        outState.putInt(DEVICE_ICON_ARG, getIntent().getIntExtra(DEVICE_ICON_ARG, -1));
        outState.putParcelable(MEDIA_INFO_ARG, pendingMedia);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen while nothing is queued on the device counts down before the device is
     * released; the countdown can be cancelled in the DisconnectingDialog. With media queued the
     * screen is left at once and the device stays connected.
     */
    @Override
    public void onBackPressed() {
        if (scheduledTask != null) {
            return;
        }
        if (sourceOptionsPresenter == null || hasQueuedMedia()) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        DisconnectingDialog dialog = new DisconnectingDialog();
        Bundle args = new Bundle();
        args.putLong("TIMESTAMP_ARG", now);
        args.putLong("DELAY_ARG", DISCONNECT_DELAY_MS);
        dialog.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag(DISCONNECTING_DIALOG_TAG);
        if (previous != null) {
            ft.remove(previous);
        }
        dialog.show(ft, DISCONNECTING_DIALOG_TAG);
        scheduledTask = DeviceActivityRunnable.ofDeviceActivity(this);
        handler.postDelayed(scheduledTask, DISCONNECT_DELAY_MS);
    }

    private boolean hasQueuedMedia() {
        for (MediaType2 type : new MediaType2[]{MediaType2.VIDEO, MediaType2.IMAGE}) {
            StreamToken token = StreamToken.fromDeviceId(deviceId, type);
            if (token != null && sourceOptionsPresenter.countStreams(token) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDisconnectCancelled() {
        if (scheduledTask != null) {
            handler.removeCallbacks(scheduledTask);
            scheduledTask = null;
        }
    }

    // ControlsView

    @Override
    public void addButton(@DrawableRes int res, @StringRes int labelId, View.OnClickListener listener) {
        View row = LayoutInflater.from(this).inflate(R.layout.list_item_one_line_left_img, sourcesContainer, false);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(res);
        ((TextView) row.findViewById(R.id.name)).setText(labelId);
        row.setClickable(true);
        row.setOnClickListener(listener);
        sourcesContainer.addView(row);
    }

    @Override
    public void setIcon(@DrawableRes int placeholderImage) {
        if (placeholderImage > 0) {
            deviceImage.setImageResource(placeholderImage);
        }
    }

    /** Servers: pick a media server on the network. */
    @Override
    public void showPlayButton() {
        showDialog(DmsSelectionDialog.newInstance(), "DmsSelectionDialog");
    }

    /** Music. */
    @Override
    public void showPauseButton() {
        startScreen(MediaContentActivity.newIntent(this, deviceId, MediaType2.AUDIO));
    }

    /** Photos. */
    @Override
    public void showNextButton() {
        startScreen(MediaContentActivity.newIntent(this, deviceId, MediaType2.IMAGE));
    }

    /** Videos. */
    @Override
    public void showPrevButton() {
        startScreen(MediaContentActivity.newIntent(this, deviceId, MediaType2.VIDEO));
    }

    /** Online: Dropbox and Facebook. */
    @Override
    public void showRewindButton() {
        String[] sources = {getString(R.string.dropbox), getString(R.string.facebook)};
        showDialog(SupportedOnlinesDialog.newInstance(sources), "SupportedOnlinesDialog");
    }

    /** Browser. */
    @Override
    public void showForwardButton() {
        startScreen(BrowserActivity.newIntent(this, deviceId, getLocalClassName()));
    }

    private void showDialog(DialogFragment dialog, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag(tag);
        if (previous != null) {
            ft.remove(previous);
        }
        dialog.show(ft, tag);
    }

    private void startScreen(Intent intent) {
        Bundle options = null;
        if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this, intent, options);
    }

    // BaseView, called by DeviceActivityPresenter

    /** The presenter is about to disconnect the device: back to the device list. */
    @Override
    public void onShow() {
        LoadingIndicator.hideLoadingActivity(this);
        finish();
    }

    /** The device was disconnected or could not be connected. */
    @Override
    public void onHide() {
        LoadingIndicator.hideLoadingActivity(this);
        SnackbarHelper.showDisconnectedSnackbar(this);
        finish();
    }

    /**
     * A connection attempt starts. The local device is connected already and reports only this.
     */
    @Override
    public void onRefresh() {
        if (sourceOptionsPresenter.isDeviceConnected()) {
            onClear();
        } else {
            LoadingIndicator.showLoadingActivity(this);
        }
    }

    /** The device is connected: its source buttons are shown, then any pending media plays. */
    @Override
    public void onClear() {
        LoadingIndicator.hideLoadingActivity(this);
        sourcesContainer.removeAllViews();
        sourceOptionsPresenter.showOptions();
        if (pendingMedia != null) {
            MediaInfo media = pendingMedia;
            pendingMedia = null;
            StreamToken token = sourceOptionsPresenter.createToken(media);
            if (token != null && sourceOptionsPresenter.countStreams(token) > 0) {
                showDialog(PlayOrQueueDialog.newInstance(media), "PlayOrQueueDialog");
            } else {
                onPlayRequested(media);
            }
        }
    }

    /** The device needs a password before it connects. */
    @Override
    public void onPause2() {
        onDeviceConnecting();
    }

    /** The password was refused. */
    @Override
    public void onResume2() {
        onAuthenticationRequired();
    }

    public void onDeviceConnecting() {
        String saved = getPreferences().getString(sourceOptionsPresenter.getDeviceId(), "");
        if (TextUtils.isEmpty(saved)) {
            promptForPassword();
        } else {
            LoadingIndicator.showLoadingActivity(this);
            sourceOptionsPresenter.setPassword(saved);
        }
    }

    public void onAuthenticationRequired() {
        LoadingIndicator.hideLoadingActivity(this);
        SnackbarHelper.showSnackbar(this, R.string.invalid_password);
        getPreferences().edit().remove(sourceOptionsPresenter.getDeviceId()).commit();
        promptForPassword();
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(AllConnectApplication.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void promptForPassword() {
        if (passwordPromptShown) {
            return;
        }
        passwordPromptShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enter_password);
        final EditText editText = new EditText(this);
        builder.setView(editText);
        builder.setPositiveButton(R.string.yes_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                passwordPromptShown = false;
                String password = editText.getText().toString();
                String id = sourceOptionsPresenter.getDeviceId();
                if (id != null) {
                    getPreferences().edit().putString(id, password).commit();
                }
                LoadingIndicator.showLoadingActivity(DeviceActivity.this);
                sourceOptionsPresenter.setPassword(password);
            }
        });
        builder.setNegativeButton(R.string.no_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                passwordPromptShown = false;
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                passwordPromptShown = false;
                finish();
            }
        });
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    // DmsSelectionDialog.SourceListener

    @Override
    public void onSourceSelected(ContextException item, String token) {
        Logger.error(item, "Media server %s", token);
        SnackbarHelper.showSnackbarText(this, token);
    }

    @Override
    public void onDmsSelected(String dmsId) {
        startScreen(FileBrowserActivity.createDmsIntent(this, deviceId, dmsId));
    }

    // SupportedOnlinesDialog.OnlineSourceListener

    @Override
    public void onSourceChosen(String sourceName) {
        if (getString(R.string.dropbox).equalsIgnoreCase(sourceName)) {
            startScreen(FileBrowserActivity.createDropboxIntent(this, deviceId));
        } else if (getString(R.string.facebook).equalsIgnoreCase(sourceName)) {
            // The Facebook screen needs a token: sign in first, or stay here with a message.
            // Then the user picks the photos or the videos.
            final String token = FacebookSignIn.logIn(this);
            if (TextUtils.isEmpty(token)) {
                SnackbarHelper.showSnackbar(this, R.string.fail_connect_source);
            } else {
                new AlertDialog.Builder(this).setItems(new CharSequence[] {getString(R.string.photos),
                        getString(R.string.videos)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScreen(FacebookMediaContentActivity.newIntent(DeviceActivity.this, deviceId, token,
                                which == 0 ? MediaType2.IMAGE : MediaType2.VIDEO));
                    }
                }).show();
            }
        } else {
            Logger.warn("Unknown online source %s", sourceName);
        }
    }

    /** Log out of the source. */
    @Override
    public void onSourceSelected(String sourceName) {
        if (getString(R.string.dropbox).equalsIgnoreCase(sourceName)) {
            getApplication().getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE).edit()
                    .remove("PREF_KEY_DROPBOX_TOKEN")
                    .remove("PREF_KEY_DROPBOX_APP")
                    .commit();
        }
    }

    // MiniPlayerFragment.PlaybackListener

    @Override
    public void playStream(StreamToken streamToken) {
        startScreen(PhotoPlayerActivity.createIntent(this, streamToken));
    }

    @Override
    public void stopStream(StreamToken streamToken, boolean forcefulStop) {
        startScreen(FullScreenPlayerActivity.createIntent(this, streamToken, forcefulStop));
    }

    // PlayOrQueueDialog.Listener

    @Override
    public void onPlayRequested(MediaInfo mediaInfo) {
        try {
            StreamToken token = sourceOptionsPresenter.getStreamToken(mediaInfo);
            if (token.getStreamType() == StreamToken.StreamType.IMAGE) {
                playStream(token);
            } else {
                stopStream(token, false);
            }
        } catch (AppException e) {
            Logger.error(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
            SnackbarHelper.showDisconnectedSnackbar(this);
        }
    }

    @Override
    public void onQueueRequested(MediaInfo mediaInfo) {
        try {
            sourceOptionsPresenter.getStreamTokenOrThrow(mediaInfo);
            SnackbarHelper.showSnackbarText(this, getString(R.string.added_to_queue));
        } catch (AppException e) {
            Logger.error(e, "Couldn't queue %s because device is disconnected", mediaInfo.getTitle());
            SnackbarHelper.showDisconnectedSnackbar(this);
        } catch (MessageException e) {
            SnackbarHelper.showSnackbar(this, e.getMessageResId());
        }
    }
}
