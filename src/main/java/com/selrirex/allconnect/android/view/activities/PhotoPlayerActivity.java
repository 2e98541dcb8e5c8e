/*
 * Shows a stream's photo queue as a swipeable pager with a thumbnail strip, and relays the user's
 * choices to the injected StreamPlayerPresenter, which answers through the queue listener
 * callbacks. onCreate builds the views and finds or adds the component fragment. onStart injects
 * the presenter through that fragment's component, attaches, and starts any slideshow interval
 * passed in the launch intent; onStop detaches. Queue updates refill both adapters, index changes
 * move the pager and strip together, and a cleared queue opens SlideshowSpeedDialog, whose start
 * button sends a new interval back through startSlideshow.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.PhotoPlayerScrollViewAdapter;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import unnamed.ValueProvider;
import unnamed.StreamTokenFragment;
import unnamed.Logger;
import unnamed.MediaPagerAdapter;
import unnamed.PhotoPlayerComponent;
import unnamed.StreamPlayerPresenter;
import unnamed.PlaylistQueueListener;
import unnamed.ReceiverError;
import unnamed.PlaybackState;
import unnamed.SnackbarHelper;

/**
 * Full-screen photo player. The pager shows the current photo, the horizontal strip shows
 * thumbnails, and the presenter decides which queue index is current. As ValueProvider it
 * hands out the component held by the component fragment.
 */
public class PhotoPlayerActivity extends BaseActivity implements ValueProvider, PlaylistQueueListener,
        RecyclerView.OnItemTouchListener {
    @InjectView(R.id.photo_scroller)
    RecyclerView listView;
    @InjectView(R.id.photo_pager)
    ViewPager pager;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.play_pause)
    ImageButton playPause;
    @InjectView(R.id.change_interval)
    ImageButton changeInterval;
    @InjectView(R.id.stop_streaming)
    TextView stopStreaming;
    @InjectView(R.id.slideShowProgress)
    ProgressBar progressBar;

    @Inject
    public AllConnectApplication application;
    @Inject
    public StreamPlayerPresenter presenter;

    private StreamTokenFragment componentFragment;
    private StreamToken streamToken;
    private PhotoPlayerScrollViewAdapter scrollViewAdapter;
    private CenteringLayoutManager layoutManager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private GestureDetectorCompat gestureDetector;
    private MediaPagerAdapter pagerAdapter;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    /**
     * Slideshow delay from the launch intent, or -1 for none; it is read only when the component
     * fragment is first added and is consumed once by onStart.
     */
    private int pendingInterval = -1;

    /**
     * Works only once onCreate has set componentFragment; before that the call reaches a null
     * field.
     */
    @Override
    public Object get() {
        return getComponent();
    }

    static class CenteringLayoutManager extends LinearLayoutManager {
        public CenteringLayoutManager(Context context) {
            super(context);
        }

        /**
         * Scrolls so the given position sits mid-strip, taking the first fully visible child's
         * width as every item's width. For example, a 1080 px layout and a 200 px child give width
         * 880 and an offset of 440, so the item spans 440 to 640 around the centre at 540. With no
         * fully visible child, half the full width is used, which puts the item's left edge at the
         * centre. A child wider than the layout, or an unmeasured layout, leaves width at or below
         * 0 and falls back to a plain scroll.
         */
        public void centerItem(int position) {
            int width = getWidth();
            View view = findViewByPosition(findFirstCompletelyVisibleItemPosition());
            if (view != null) {
                width -= view.getWidth();
                Logger.debug("Layout width is: %d, child view width is: %d",
                        getWidth(), view.getWidth());
            }
            if (width > 0) {
                scrollToPositionWithOffset(position, width/2);
            } else {
                scrollToPosition(position);
            }
        }
    }

    /**
     * Without INTERVAL_ARG, onCreate reads the -1 default and no slideshow starts.
     */
    public static Intent createIntent(final Context context,
                                      final StreamToken streamToken) {
        return new Intent(context, PhotoPlayerActivity.class)
                .putExtra("STREAM_TOKEN_ARG", streamToken);
    }

    /**
     * Carries a slideshow delay that onStart passes to presenter.startSlideshow;
     * SlideshowSpeedDialog sends that same call a value in milliseconds.
     */
    public static Intent createIntent(final Context context,
                                      final StreamToken streamToken,
                                      int interval) {
        return new Intent(context, PhotoPlayerActivity.class)
                .putExtra("STREAM_TOKEN_ARG", streamToken)
                .putExtra("INTERVAL_ARG", interval);
    }

    public PhotoPlayerComponent getComponent() {
        return componentFragment.requirePresenter();
    }

    @OnClick(R.id.stop_streaming)
    public void onStopStreamingClicked(View view) {
        stopStreamingAndFinish();
    }

    @OnClick(R.id.change_device)
    public void changeDevice(View view) {
        // Uses the presenter's token rather than the streamToken field, so the stream as the
        // presenter knows it is tracked and handed to ChangeDeviceActivity along with its device
        // id.
        StreamToken streamToken = presenter.getStreamToken();
        presenter.trackAction("action_change_device", "currentStream=" + streamToken
                .toString());
        startActivity(ChangeDeviceActivity
                .createStreamTokenIntent(PhotoPlayerActivity.this, streamToken,
                        streamToken.getDeviceId()));
    }

    @OnClick(R.id.change_interval)
    public void onChangeIntervalClicked(View view) {
        presenter.changeInterval2();
    }

    @OnClick(R.id.play_pause)
    public void playPause(View view) {
        presenter.togglePlayPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_player);
        // Must run after setContentView so the required views exist, and before
        // setSupportActionBar, which needs the toolbar field.
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.photo);

        streamToken = getIntent().getParcelableExtra("STREAM_TOKEN_ARG");
        // When a saved token is present it replaces the intent's token, so a recreated activity
        // keeps the token written in onSaveInstanceState.
        if (savedInstanceState != null) {
            streamToken = savedInstanceState.getParcelable("STREAM_TOKEN_ARG");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity finds the fragment that the fragment manager restored under this
        // tag, so the component is not added twice.
        componentFragment = (StreamTokenFragment) fragmentManager
                .findFragmentByTag("FullScreenPlayerComponentFragment");
        if (null == componentFragment) {
            componentFragment = StreamTokenFragment.newInstance(streamToken);
            fragmentManager.beginTransaction()
                    .add(componentFragment, "FullScreenPlayerComponentFragment").commit();
            // Read only on this first-creation path; after recreation the fragment already exists,
            // so the launch interval is not applied again.
            pendingInterval = getIntent().getIntExtra("INTERVAL_ARG", -1);
        }

        playDrawable = ActivityCompat.getDrawable(this, R.drawable.photoview_slideshow_play);
        pauseDrawable = ActivityCompat.getDrawable(this, R.drawable.photoview_slideshow_pause);


        // Tells user swipes apart from programmatic moves, so the setCurrentItem call in
        // onQueueIndexChanged does not send the same index back to the presenter as a new
        // playPhoto.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            private int lastState;
            private boolean pendingSelect = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pendingSelect) {
                    // The flag is cleared before playItem, so one swipe plays one photo.
                    pendingSelect = false;
                    playItem(pagerAdapter.getMediaAt(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a page reached by a user swipe starts playback
                if (lastState == ViewPager.SCROLL_STATE_DRAGGING
                        && state == ViewPager.SCROLL_STATE_SETTLING) {
                    // A released drag moves from DRAGGING to SETTLING; a programmatic
                    // setCurrentItem goes from IDLE to SETTLING and so never sets the flag.
                    pendingSelect = true;
                } else if (lastState == ViewPager.SCROLL_STATE_SETTLING
                        && state == ViewPager.SCROLL_STATE_IDLE) {
                    // Clears the flag when a swipe settles without selecting a new page, such as a
                    // drag back onto the same photo, so a later programmatic selection is not
                    // taken for a swipe.
                    pendingSelect = false;
                }
                lastState = state;
            }
        };

        pagerAdapter = new MediaPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        layoutManager = new CenteringLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Detects taps on the strip without consuming touches; onInterceptTouchEvent feeds every
        // event here and returns false, so the strip still scrolls normally.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View child = listView.findChildViewUnder(e.getX(), e.getY());
                int position = listView.getChildAdapterPosition(child);
                // A tap that maps to no adapter position is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    MediaInfo item = scrollViewAdapter.getItemAt(position);
                    Logger.debug("Item %s tapped", item);
                    playItem(item, position);
                }

                return super.onSingleTapConfirmed(e);
            }
        });
        listView.addOnItemTouchListener(this);

        // Created after the gesture listener that reads it; that listener runs only on a tap, and
        // by then the field is set.
        scrollViewAdapter = new PhotoPlayerScrollViewAdapter(pager);
        listView.setAdapter(scrollViewAdapter);

        Logger.debug("=====> onCreate() photoplayerpresenter %s", presenter);

        showBatterySaveFragment();
    }

    /**
     * Leaves the battery-save fragment added but hidden. A restored copy found by tag is hidden
     * again, and a new one is placed into its frame and hidden in the same transaction, so it does
     * not show at start.
     */
    private void showBatterySaveFragment() {
        Fragment savedFragment = getSupportFragmentManager().findFragmentByTag("BatterySaveModeFragment_PhotoPlayerActivity");
        if (savedFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(savedFragment).commit();
        } else {
            Fragment fragment = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.battery_save_mode_frame, fragment, "BatterySaveModeFragment_PhotoPlayerActivity").hide(fragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Injection through the component fills presenter, so it must come before attach; if
            // the component or an injected value is null, the NullPointerException lands in the
            // catch below.
            componentFragment.requirePresenter().injectPhotoPlayerActivity(this);
            presenter.attach(this, getLocalClassName());
            updateStopStreamingVisibility();

            // -1 means no pending interval; resetting it makes the slideshow start only on the
            // first onStart after creation, not on every return to the foreground.
            if (pendingInterval >= 0) {
                startSlideshow(pendingInterval);
                pendingInterval = -1;
            }
        } catch (NullPointerException e) {
            if (null == componentFragment.requirePresenter()) {
                Logger.error("componentFragment.getComponent() == null");
            }
            Logger.error("%s, deviceId=%s, streamType=%s", e.toString(),
                    streamToken.getDeviceId(),
                    streamToken.getStreamType());
            // Logs the stream's device and type, then closes the activity rather than running
            // without a presenter.
            finish();
        }

    }

    @Override
    public void onStop() {
        // presenter is still null when onStart failed before injection, and then there is nothing
        // to detach.
        if (presenter != null) {
            presenter.detach();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // For a local-device stream, back also skips to the next item before the activity leaves.
        if ("LOCAL_DEVICE_ID".equals(streamToken.getDeviceId())) {
            presenter.skipNext();
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate restores this token rather than the one in the launch intent.
        outState.putParcelable("STREAM_TOKEN_ARG", streamToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it gets the same
                // local-device skip as the back key.
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Both swipe selections and strip taps end here; the strip is re-centred only when
     * onQueueIndexChanged is called.
     */
    private void playItem(MediaInfo mediaInfo, int index) {
        presenter.playPhoto(mediaInfo, index);
    }

    @Override
    public void onTitleChanged(String title) {
        // Shows the disconnected snackbar whatever the title is; the argument is not read.
        SnackbarHelper.showDisconnectedSnackbar(this);
    }

    @Override
    public void onDurationChanged(long duration) {
        // Not needed
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onQueueUpdated(List<MediaInfo> media) {
        // Both adapters get the same list, so a pager page and a strip item share one index, which
        // the swipe, tap and index-change handlers rely on.
        scrollViewAdapter.setItems(media);
        pagerAdapter.setMedia(media);
    }

    @Override
    public void onQueueIndexChanged(int currentIndex) {
        // Moving the pager here does not call playItem, because the page listener reacts only to
        // user swipes; the full rebind then redraws every thumbnail for the new index.
        layoutManager.centerItem(currentIndex);
        pager.setCurrentItem(currentIndex);
        scrollViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueueCleared() {
        // Any dialog already shown under this tag is removed in the same transaction that shows
        // the new one, so repeated clears leave a single SlideshowSpeedDialog.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment dialogIfExists = getSupportFragmentManager().findFragmentByTag("SlideshowSpeedDialog");
        if (null != dialogIfExists) {
            fragmentTransaction.remove(dialogIfExists);
        }
        SlideshowSpeedDialog.newInstance().show(fragmentTransaction, "SlideshowSpeedDialog");
    }

    @Override
    public void onCompletion() {
        // Not needed
    }

    @Override
    public void onPositionChanged(long position) {
        // The long position is narrowed to int for the bar.
        progressBar.setProgress((int) position);
    }

    @Override
    public void onTrackSelected(PlaybackState status) {
        // Only PLAYING shows the pause icon and every other state shows play, so the button offers
        // the opposite action.
        if (PlaybackState.PLAYING == status) {
            playPause.setImageDrawable(pauseDrawable);
        } else {
            playPause.setImageDrawable(playDrawable);
        }
    }

    @Override
    public void onSubtitleChanged(String path) {
        // As in onTitleChanged, the path is ignored and the disconnected snackbar is shown.
        SnackbarHelper.showDisconnectedSnackbar(this);
    }

    @Override
    public void onQueueChanged(ReceiverError error) {
        SnackbarHelper.showSnackbarText(this, error.getErrorMessage());
    }

    private void updateStopStreamingVisibility() {
        // Stop streaming is offered only for non-local devices; the device id is compared ignoring
        // case.
        if (!"LOCAL_DEVICE_ID"
                .equalsIgnoreCase(presenter.getStreamToken().getDeviceId())) {
            stopStreaming.setVisibility(View.VISIBLE);
        } else {
            stopStreaming.setVisibility(View.GONE);
        }
    }

    private void stopStreamingAndFinish() {
        // Sends the stop through the presenter before finishing, so onStop's detach runs after the
        // stop request.
        presenter.stopStreaming2();
        finish();
    }

    private void startSlideshow(int delay) {
        // Called from onStart for a launch interval and from SlideshowSpeedDialog, which passes
        // milliseconds.
        presenter.startSlideshow(delay);
    }

    /**
     * Asks for a slideshow interval after the queue is cleared; it must be hosted by a
     * PhotoPlayerActivity, because the start handler casts its host to one.
     */
    public static class SlideshowSpeedDialog extends DialogFragment {

        @InjectView(R.id.speed_selector)
        SeekBar intervalSelector;
        @InjectView(R.id.seconds_textview)
        TextView secondsTextView;

        @OnClick(R.id.start_slideshow)
        void onStartClicked() {
            // The label shows min_slideshow_interval plus progress in seconds; the player takes
            // the same interval in ms. For example, progress 2 reads as the minimum plus 2 seconds.
            final int progress = (getResources().getInteger(R.integer.min_slideshow_interval)
                    + intervalSelector.getProgress()) * 1000;
            PhotoPlayerActivity activity = (PhotoPlayerActivity) getActivity();
            activity.startSlideshow(progress);
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflated with no parent because the AlertDialog adds the view itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_slideshow_settings, null);
            final int minInterval = getResources().getInteger(R.integer.min_slideshow_interval);

            // Injection must come before the label and listener setup below, which use the
            // injected fields.
            ButterKnife.inject(this, view);
            builder.setView(view);

            // The label starts at the minimum and then tracks minimum plus progress; if the
            // minimum were 2, progress 3 would read 5 and onStartClicked would send 5000.
            secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval));
            intervalSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progresSs, boolean fromUser) {
                    secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval + progresSs));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            return builder.create();
        }

        /**
         * Takes no arguments; all of the dialog's values come from resources and the seek bar.
         */
        public static SlideshowSpeedDialog newInstance() {
            SlideshowSpeedDialog dialog = new SlideshowSpeedDialog();

            return dialog;
        }
    }
}
