/*
 * Shows a compact playback bar for the current stream and forwards its buttons to an injected
 * MiniPlayerPresenter, which reports state back through the StreamController callbacks. The stream
 * token arrives in the arguments and is read in onViewCreated. onStart hands it to the presenter
 * together with the activity's name, and onStop detaches the presenter. A media change reveals the
 * bar and its surrounding placeholder and fills in the title, subtitle and thumbnail, and
 * completion hides them. Stream start and end go to the host activity as a PlaybackListener, and
 * the hidden flag survives recreation through the saved state.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.StreamToken.StreamType;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.AudioDbClient;
import unnamed.ImageHelper;
import unnamed.MiniPlayerAltClickListener;
import unnamed.MiniPlayerClickListener;
import unnamed.MiniPlayerPresenter;
import unnamed.Logger;
import unnamed.PlaybackState;
import unnamed.SnackbarHelper;
import unnamed.SourceType;
import unnamed.StreamController;
import unnamed.ValueProvider;

public class MiniPlayerFragment extends Fragment implements StreamController {

    private static final String HIDDEN_ARGUMENT = "HIDDEN";
    private static final String STREAM_TOKEN_ARGUMENT = "STREAM_TOKEN_ARG";
    /**
     * Set to the host activity in onAttach and cleared in onDetach, so the stream callbacks need
     * an attached fragment.
     */
    private PlaybackListener listener;

    /**
     * Injected in onActivityCreated, so it is null before then; onStart is the first lifecycle
     * step that uses it.
     */
    @Inject
    public MiniPlayerPresenter playbackController;

    @Inject
    public AudioDbClient imageLoader;

    @InjectView(R.id.thumbnail)
    ImageView thumbnail;

    @InjectView(android.support.design.R.id.title)
    TextView title;

    @InjectView(R.id.subtitle)
    TextView subtitle;

    @InjectView(R.id.next)
    ImageButton next;

    @InjectView(R.id.previous)
    ImageButton prev;

    @InjectView(R.id.play_pause)
    ImageButton playPause;

    /**
     * Both icons load in onActivityCreated. The play/pause button shows pauseIcon while playing or
     * buffering and playIcon otherwise.
     */
    private Drawable pauseIcon;

    private Drawable playIcon;

    // Tracks whether the fragment is currently hidden.
    private boolean hidden = true;

    /**
     * Read from the arguments in onViewCreated and handed to the presenter in onStart. showPlayer
     * asks the presenter for its current token instead.
     */
    private StreamToken streamToken;

    /**
     * Default constructor, will be used by framework to recreate
     * fragment after system un-initiated destruction.
     */
    @Deprecated
    public MiniPlayerFragment() {
    }

    /**
     * The token travels in the arguments, so it is still there when the framework recreates the
     * fragment through the default constructor. onViewCreated expects these arguments to be
     * present.
     */
    public static Fragment newInstance(@NonNull StreamToken token) {

        Fragment fragment = new MiniPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(STREAM_TOKEN_ARGUMENT, token);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PlaybackListener; any other activity makes this cast
        // throw ClassCastException.
        listener = (PlaybackListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag written by onSaveInstanceState; on a first creation the flag keeps its
        // initial value, true.
        if (savedInstanceState != null) {
            hidden = savedInstanceState.getBoolean(HIDDEN_ARGUMENT);
        }

        if (hidden) {
            // hidePlayer acts only when the fragment is visible and has an activity, so here it
            // does nothing unless both already hold.
            hidePlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mini_player, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the field in step with show and hide transactions, so the state saved below
        // matches what the user sees.
        this.hidden = hidden;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(HIDDEN_ARGUMENT, hidden);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();
        streamToken = (StreamToken) bundle.getParcelable(STREAM_TOKEN_ARGUMENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the super call, the host activity, which must implement ValueProvider with a
        // MiniPlayerInjector as its value, fills playbackController and imageLoader. Then both
        // button icons load.
        super.onActivityCreated(savedInstanceState);
        ((MiniPlayerInjector) ((ValueProvider) getActivity()).get()).inject(this);
        pauseIcon = ActivityCompat.getDrawable(getActivity(), R.drawable.miniplayer_pause);
        playIcon = ActivityCompat.getDrawable(getActivity(), R.drawable.miniplayer_play);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated has read the token and onActivityCreated has injected the
        // presenter, so both are ready here. The activity's local class name is passed along with
        // the token.
        playbackController.bind(this, streamToken, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        // Paired with the bind in onStart; the presenter is detached before super.onStop runs.
        playbackController.detach();
        super.onStop();
    }

    @OnClick(R.id.play_pause)
    public void playPauseClicked(View v) {
        playbackController.togglePlayback();
    }

    @OnClick(R.id.next)
    public void nextClicked(View v) {
        playbackController.playNext();
    }

    @OnClick(R.id.previous)
    public void prevClicked(View v) {
        playbackController.playPrevious();
    }

    @OnClick(R.id.miniplayer)
    public void layoutClicked(View v) {
        Logger.debug("Should change to fullscreen player");
        playbackController.openPlayer();
    }

    /**
     * Maps the reported state onto the button icon and the loading wheel. PLAYING and BUFFERING
     * show the pause icon, while PAUSED, STOPPED and ERROR show the play icon, and only BUFFERING
     * shows the wheel.
     */
    @Override
    public void onTrackSelected(PlaybackState state) {

        switch (state) {
            case PLAYING:
                playPause.setImageDrawable(pauseIcon);
                hideLoadingIndicator();
                break;

            case PAUSED:
            case STOPPED:
                playPause.setImageDrawable(playIcon);
                hideLoadingIndicator();
                break;

            case ERROR:
                playPause.setImageDrawable(playIcon);
                hideLoadingIndicator();
                break;

            case BUFFERING:
                playPause.setImageDrawable(pauseIcon);
                showLoadingIndicator();
                break;
        }
    }

    /**
     * The wheel is looked up in the fragment's current view on each call, and its visibility
     * changes only when it differs. Hiding uses INVISIBLE, so the wheel keeps its space in the
     * layout.
     */
    private void hideLoadingIndicator() {
        ProgressBar loadingWheel = ButterKnife.findById(getView(), R.id.mini_loading_animation);
        Logger.debug("loading animation visibility=%d", loadingWheel.getVisibility());
        if (loadingWheel != null && loadingWheel.getVisibility() == View.VISIBLE) {
            loadingWheel.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingIndicator() {
        ProgressBar loadingWheel = ButterKnife.findById(getView(), R.id.mini_loading_animation);
        Logger.debug("loading animation visibility=%d", loadingWheel.getVisibility());
        if (loadingWheel != null && loadingWheel.getVisibility() != View.VISIBLE) {
            loadingWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the fragment by transaction, then collapses the view two levels above the fragment's
     * view when that ancestor is one of the two miniplayer placeholders. commitAllowingStateLoss
     * lets the transaction run even after the activity's state has been saved.
     */
    private void hidePlayer() {
        if (isVisible() && getActivity() != null) {

            getActivity().getSupportFragmentManager().beginTransaction().
                    hide(this).commitAllowingStateLoss();
            // The placeholder is taken to be the grandparent of the fragment's view; any other
            // ancestor keeps its visibility.
            View playerPlaceholder = (View) getView().getParent().getParent();
            if (R.id.miniplayer_placeholder_audiovideo == playerPlaceholder.getId()
                    || R.id.miniplayer_placeholder_photo == playerPlaceholder.getId()) {
                playerPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDurationChanged(long totalDuration) {

    }

    @Override
    public void onPositionChanged(long playedDuration) {

    }

    @Override
    public void onMediaChanged(MediaInfo info) {
        showPlayer(info);
    }

    /**
     * Reveals the bar for new media unless the presenter's current stream is an image from the
     * local device. In that case nothing changes, not even the text. Otherwise the fragment is
     * shown, the placeholder becomes visible with its close buttons armed, and the media details
     * are bound.
     */
    private void showPlayer(MediaInfo info) {
        StreamToken streamToken = playbackController.getStreamToken();

        /*
        * Mini player will not be shown for images which are
        * fetched from local source
        */
        if (StreamType.IMAGE == streamToken.getStreamType()
                && "LOCAL_DEVICE_ID".equals(streamToken.getDeviceId())) {
            return;
        }
        // The transaction and placeholder steps need an attached activity, but bindMediaInfo below
        // runs even without one.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().
                    beginTransaction().show(this).commitAllowingStateLoss();
            View playerPlaceholder = (View) getView().getParent().getParent();
            if (R.id.miniplayer_placeholder_audiovideo == playerPlaceholder.getId()
                    || R.id.miniplayer_placeholder_photo == playerPlaceholder.getId()) {
                playerPlaceholder.setVisibility(View.VISIBLE);
                // Each close button is optional inside the placeholder. When one is found it
                // becomes visible and gets a listener built from this fragment and the
                // placeholder.
                ImageButton closeAudioVideo = ButterKnife.findById(playerPlaceholder, R.id.close_audio_video);
                if (closeAudioVideo != null) {
                    closeAudioVideo.setVisibility(View.VISIBLE);
                    closeAudioVideo.setOnClickListener(
                            MiniPlayerClickListener.create(MiniPlayerFragment.this, playerPlaceholder));
                }
                ImageButton closePhoto = ButterKnife.findById(playerPlaceholder, R.id.close_photo);
                if (closePhoto != null) {
                    closePhoto.setVisibility(View.VISIBLE);
                    closePhoto.setOnClickListener(
                            MiniPlayerAltClickListener.create(MiniPlayerFragment.this, playerPlaceholder));
                }
            }
        }
        bindMediaInfo(info);
    }

    /**
     * Both close paths end playback through the presenter and then collapse the placeholder that
     * was passed in.
     */
    private void closeAudioVideo(View placeholder, View clicked) {
        playbackController.close();
        placeholder.setVisibility(View.GONE);
    }

    private void closePhoto(View placeholder, View clicked) {
        playbackController.close();
        placeholder.setVisibility(View.GONE);
    }

    // bind the current track with the mini player UI
    private void bindMediaInfo(final MediaInfo info) {

        // The fallback art starts as the album image, and video and image media swap in their own.
        // For example, a VIDEO item with no artwork loads with video_default.
        int placeHolder = R.drawable.default_album_art;

        String primaryText = info.getTitle();
        String imagePath = info.getArtworkUri();

        Logger.debug("thumbnailUrl=%s", imagePath);
        // Binding new media clears any loading wheel left from before.
        hideLoadingIndicator();

        switch (info.getMediaType()) {
            case AUDIO:
                subtitle.setText(info.getAudioMedia().getArtist());
                break;
            case VIDEO:
                // The subtitle shows the video's duration as formatted by AppUtils.
                subtitle.setText(AppUtils.formatDuration(info.getVideoMedia().getDuration()));
                placeHolder = R.drawable.video_default;
                break;
            case IMAGE:
                subtitle.setText("");
                placeHolder = R.drawable.default_allphotos;
                // An image without artwork uses its own URI as the thumbnail source.
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = info.getUri();
                }
                break;
        }

        // With no title, the source type picks a generic label: a DROPBOX item shows
        // dropbox_media, and any type not listed shows unknown_source_type_media. The subtitle is
        // emptied in this case.
        if (TextUtils.isEmpty(primaryText)) {
            SourceType sourceType = info.getSourceType();
            switch (sourceType) {
                case ONLINE:
                    title.setText(R.string.online_media);
                    break;
                case DROPBOX:
                    title.setText(R.string.dropbox_media);
                    break;
                case FACEBOOK:
                    title.setText(R.string.facebook_media);
                    break;
                case DMS:
                    title.setText(R.string.dms_media);
                    break;
                case LOCAL:
                    title.setText(R.string.local_media);
                    break;
                default:
                    title.setText(R.string.unknown_source_type_media);
                    break;
            }
            subtitle.setText("");
        } else {
            // Only this branch makes the subtitle visible.
            subtitle.setVisibility(View.VISIBLE);
            title.setText(primaryText);
        }

        // Final copies let the layout listener below use the values computed above.
        final String capturedUrl = imagePath;
        final int capturedPlaceholder = placeHolder;
        // Loading runs at once if the thumbnail has been laid out. Otherwise a layout listener
        // does the same work after the next layout.
        if (ImageHelper.isLaidOut(thumbnail)) {
            ImageHelper.loadImageWithPlaceholder(thumbnail, capturedUrl, capturedPlaceholder);
            // With still no URL, for instance audio with empty artwork, the placeholder is loaded
            // first and then loadMediaArt fetches art through imageLoader.
            if (TextUtils.isEmpty(capturedUrl)) {
                ImageHelper.loadMediaArt(thumbnail, info, imageLoader);
            }
        } else {
            thumbnail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first means it runs on only one layout change.
                    v.removeOnLayoutChangeListener(this);
                    ImageHelper.loadImageWithPlaceholder(thumbnail, capturedUrl, capturedPlaceholder);
                    if (TextUtils.isEmpty(capturedUrl)) {
                        ImageHelper.loadMediaArt(thumbnail, info, imageLoader);
                    }
                }
            });
        }
    }

    @Override
    public void onCompletion() {
        // Finished playback hides the bar and its placeholder by the rules of hidePlayer.
        hidePlayer();
    }

    @Override
    public void onStreamStart(StreamToken streamToken) {
        // Stream start and end are passed to the host activity; an end reported here passes false
        // as forcefulStop.
        listener.playStream(streamToken);
    }

    @Override
    public void onStreamEnd(StreamToken streamToken) {
        listener.stopStream(streamToken, false);
    }

    @Override
    public void onStop2() {
        // When onStop2 is called, a snackbar shows the invalid_interval message.
        SnackbarHelper.showSnackbar(getActivity(), R.string.invalid_interval);
    }

    /**
     * Callbacks the host activity must implement, because onAttach casts the activity to this
     * type.
     */
    public interface PlaybackListener {
        void stopStream(StreamToken token, boolean forcefulStop);

        void playStream(StreamToken token);
    }

    public interface MiniPlayerInjector {
        MiniPlayerFragment inject(MiniPlayerFragment fragment);
    }

    /**
     * These static entry points let code outside this class reach the private close methods for a
     * given fragment and placeholder.
     */
    public static void handleCloseAudioVideo(MiniPlayerFragment instance, View placeholder, View clicked) {
        instance.closeAudioVideo(placeholder, clicked);
    }

    public static void handleClosePhoto(MiniPlayerFragment instance, View placeholder, View clicked) {
        instance.closePhoto(placeholder, clicked);
    }
}
