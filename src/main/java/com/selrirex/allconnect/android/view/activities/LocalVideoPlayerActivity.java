/*
 * Plays one MediaInfo, passed as a parcelable extra, in a VideoView that is added in code to the
 * root layout. onCreate finds or adds a headless ListComponentFragment, whose component receives
 * this activity in onStart. It also shows a loading indicator and wires prepared, error and
 * completion listeners, and the static handle methods forward those callbacks to the private
 * handlers. When playback is prepared, the handler hides the indicator, seeks to the saved
 * position and starts. A Dropbox item with an empty uri is resolved through MediaManager first,
 * any other item with a uri plays directly, and an item with neither finishes.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.LoadingIndicator;
import unnamed.LocalVideoCompletionListener;
import unnamed.LocalVideoErrorListener;
import unnamed.LocalVideoPlayerComponent2;
import unnamed.ListComponentFragment;
import unnamed.LocalVideoPreparedListener;
import unnamed.Logger;
import unnamed.MediaListener;
import unnamed.MediaManager;
import unnamed.SnackbarHelper;
import unnamed.SourceType;
import unnamed.ValueProvider;

public class LocalVideoPlayerActivity
        extends AppCompatActivity
        implements ValueProvider {

    @Inject public AllConnectApplication application;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.root_view) FrameLayout rootView;
    private ListComponentFragment browserComponent;
    private MediaController mediaController;
    private MediaInfo mediaInfo;
    /**
     * Playback offset in milliseconds, restored from POSITION_KEY. It stays 0, meaning the start,
     * on first creation.
     */
    private int position = 0;
    /**
     * Built in onCreate rather than bound from the layout.
     */
    VideoView videoView;

    @Override public Object get() {
        return getPlayerComponent();
    }

    public LocalVideoPlayerComponent2 getPlayerComponent() {
        return browserComponent.getComponent();
    }

    public static Intent createIntent(Context context, MediaInfo mediaInfo) {
        return new Intent(context, LocalVideoPlayerActivity.class)
                .putExtra("MEDIA_INFO_ARG", mediaInfo);
    }

    /**
     * The static entry points take the activity explicitly and forward to private handlers that
     * are not visible outside this class.
     */
    public static void handlePrepared(LocalVideoPlayerActivity context, MediaPlayer mp) {
        context.onPrepared(mp);
    }

    private void onPrepared(MediaPlayer mp) {
        LoadingIndicator.hideLoadingActivity(this);
        // Seeking before start lets a recreated activity resume where it stopped. For example, a
        // saved value of 42000 restarts playback at 42 seconds.
        videoView.seekTo(position);
        videoView.start();
    }

    public static boolean handleError(LocalVideoPlayerActivity context, MediaPlayer mp, int what,
                                      int extra) {
        return context.onError(mp, what, extra);
    }

    /**
     * Chooses the message by extra, not by what. Returning true marks the error as handled, and
     * under the MediaPlayer contract the completion listener is then not called.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                SnackbarHelper.showSnackbar(this, R.string.local_player_not_supported);
                break;
            default:
                SnackbarHelper.showSnackbar(this, R.string.local_player_cannot_play);
                break;
        }
        return true;
    }

    public static void handleCompletion(LocalVideoPlayerActivity context, MediaPlayer mp) {
        context.onCompletion(mp);
    }

    private void onCompletion(MediaPlayer mp) {
        // Closes the player once playback reaches the end.
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.full_screen_player_title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        browserComponent = (ListComponentFragment) fragmentManager
                .findFragmentByTag("LocalVideoPlayerComponentFragment");
        if (browserComponent == null) {
            browserComponent = ListComponentFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(browserComponent, "LocalVideoPlayerComponentFragment")
                    .commit();
        }
        videoView = new VideoView(getApplicationContext());

        // Full width, height from the video, centred in the root FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);

        rootView.addView(videoView);

        // Must be present, because the uri checks below dereference it; createIntent is what
        // supplies it.
        mediaInfo = (MediaInfo) getIntent().getParcelableExtra("MEDIA_INFO_ARG");
        if (mediaController == null) {
            mediaController = new MediaController(this);
        }

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("POSITION_KEY", 0);
        }

        LoadingIndicator.showLoadingActivity(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(
                LocalVideoPreparedListener.ofLocalVideoPlayer(this));
        videoView.setOnErrorListener(
                LocalVideoErrorListener.ofLocalVideoPlayer(this));
        videoView.setOnCompletionListener(
                LocalVideoCompletionListener.ofLocalVideoPlayer(this));

        // Three cases. An empty uri from Dropbox is resolved asynchronously through MediaManager,
        // a non-empty uri plays directly, and anything else finishes the activity.
        if (TextUtils.isEmpty(mediaInfo.getUri()) && mediaInfo.getSourceType() == SourceType.DROPBOX) {
            MediaManager.requireInstance().playMedia(
                    new MediaListener() {
                        // Sets the resolved uri, after which preparation proceeds through the
                        // prepared listener.
                        @Override public void onMediaInfo(MediaInfo mediaInfo) {
                            Uri fileUri = Uri.parse(mediaInfo.getUri());
                            Logger.debug("dropbox uri=%s", fileUri);
                            videoView.setVideoURI(fileUri);
                        }
                        @Override public void onError(int message) {
                        }
                    }, mediaInfo);
        } else if (!TextUtils.isEmpty(mediaInfo.getUri())) {
            Uri fileUri = Uri.parse(mediaInfo.getUri());
            Logger.debug("uri=%s", fileUri);
            videoView.setVideoURI(fileUri);
        } else {
            finish();
        }

        videoView.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates what getIntent returns, but onCreate does not run again, so the video already
        // loaded keeps playing.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override protected void onStart() {
        super.onStart();
        // Relies on browserComponent having been set in onCreate.
        browserComponent.getComponent().injectLocalVideoPlayerActivity(this);
    }

    @Override protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // The current position is read before pausing and saved, so onCreate can restore it on
        // recreation.
        outState.putInt("POSITION_KEY", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
        videoView.pause();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_local_video_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves exactly like Back here.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_switch_device:
                // Hands the current MediaInfo to the device picker, with LOCAL_DEVICE_ID as the
                // current device.
                startActivity(ChangeDeviceActivity
                        .createMediaInfoIntent(this, mediaInfo, "LOCAL_DEVICE_ID"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * With focus, this hides the status bar and the action bar for fullscreen viewing. Without
     * focus, the flags reset to 0 and the action bar is shown again.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        int uiOptions = 0;

        if (hasFocus) {
            uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        super.onWindowFocusChanged(hasFocus);
    }
}
