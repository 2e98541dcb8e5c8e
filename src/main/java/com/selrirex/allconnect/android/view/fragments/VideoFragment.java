/*
 * Shows a list of videos in a RecyclerView, as a grid or as a single column depending on the
 * stored layout setting. An activity-supplied injector fills the presenter in onActivityCreated.
 * The presenter loads an album, a timeline or the default content in onResume and is detached in
 * onPause. It calls back through the StreamMediaListener methods, which update the adapter, show
 * snackbars or forward stream tokens to the hosting activity's Listener. Taps on adapter items go
 * back to the presenter, so data flows from the presenter to the adapter and user actions flow
 * back to the presenter.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.adapters.VideoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.MessageException;
import unnamed.SnackbarHelper;
import unnamed.StreamMediaListener;
import unnamed.TokenListener;
import unnamed.TrackPresenter;
import unnamed.ValueProvider;

public class VideoFragment extends BaseFragment implements StreamMediaListener {

    @Deprecated
    public VideoFragment() {}

    /**
     * Only the album key is set here, so onAttach reads a null timeline and onResume takes the
     * album branch.
     */
    public static Fragment newAlbumInstance(AlbumInfo album) {
        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putParcelable("ALBUM_INFO_ARG", album);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the timeline key is set; with no album present, onResume loads this timeline.
     */
    public static Fragment newTimelineInstance(TimelineInfo timelineInfo) {
        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putParcelable("TIMELINE_INFO_ARG", timelineInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hosting activity must implement this, because onAttach casts the activity to it.
     */
    public interface Listener extends TokenListener {
        void stopStream(StreamToken streamToken, boolean killServer);
        void playStream(StreamToken token);
        void openMedia(MediaInfo mediaInfo);
    }

    @InjectView(R.id.gridRecyclerView)
    RecyclerView recyclerView;
    @Inject
    public TrackPresenter presenter;

    private Listener listener;
    private AlbumInfo albumInfo;
    private TimelineInfo timelineInfo;
    private VideoAdapter videoAdapter;
    private VideoAdapter.VideoActionListener adapterListener;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, rootView);

        // Null items are ignored. The presenter is only injected in onActivityCreated, so clicks
        // rely on that step having run before the list is shown.
        adapterListener = new VideoAdapter.VideoActionListener() {
            @Override
            public void onMediaClick(MediaInfo mediaInfo) {
                if (mediaInfo != null) {
                    presenter.onVideoClicked(mediaInfo);
                }
            }

            @Override
            public void onQueueClick(MediaInfo mediaInfo) {
                if (mediaInfo != null) {
                    presenter.queueTrack(mediaInfo);
                }
            }
        };
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity must implement ValueProvider, and its get() must return a FragmentInjector;
        // otherwise the casts throw. Injection fills presenter, which onResume and the click
        // handlers need.
        final FragmentInjector fragmentInjector = (FragmentInjector) ((ValueProvider) getActivity()).get();
        fragmentInjector.injectInto(this);

        // The same setting is passed to the adapter below, so item views match the layout manager;
        // for example, a value of 1 gives a grid with large_grid_columns columns.
        final int layout = AppUtils.getLayoutSettingDefault1(getActivity());

        // 1 selects the grid layout
        if (layout == 1) {
            layoutManager = new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }

        videoAdapter = new VideoAdapter();
        videoAdapter.setListener(adapterListener);
        videoAdapter.setLayoutMode(layout);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size is off because the item count changes as onMediaStarted adds entries and
        // onLoading clears them.
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException here means the activity does not implement Listener. Arguments are
        // read here, before onResume uses albumInfo and timelineInfo.
        listener = (Listener) activity;

        final Bundle args = getArguments();
        if (args != null) {
            albumInfo = args.getParcelable("ALBUM_INFO_ARG");
            timelineInfo = args.getParcelable("TIMELINE_INFO_ARG");
        }
    }

    @Override
    public void onDetach() {
        // The stream callbacks check listener for null, so after detach they become no-ops instead
        // of touching the old activity. The show and hide callbacks do not check it.
        listener = null;
        adapterListener = null;
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must already contain action_layout_setting, or findItem returns null and this
        // throws.
        menu.findItem(R.id.action_layout_setting).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_layout_setting) {
            updateLayoutManager();
        }
        // Returns true for every item, not only the layout one, so the click is reported as
        // handled for any selected item.
        return true;
    }

    /**
     * Re-reads the stored setting rather than changing it, then rebuilds the layout manager. The
     * adapter is set again and notified so existing rows are rebound in the new layout mode.
     */
    private void updateLayoutManager() {
        final int layout = AppUtils.getLayoutSettingDefault1(getActivity());

        if (layout == 1) {
            layoutManager = new GridLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setLayoutMode(layout);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Invalidating the menu makes onPrepareOptionsMenu run again, which shows the layout
        // setting item.
        getActivity().supportInvalidateOptionsMenu();

        // An album takes precedence over a timeline. With neither argument set, the presenter is
        // only attached to this view.
        if (albumInfo != null) {
            presenter.loadAlbum(this, albumInfo, getActivity().getLocalClassName());
        } else if (timelineInfo != null) {
            presenter.loadTimeline(this, timelineInfo, getActivity().getLocalClassName());
        } else {
            presenter.attach(this, getActivity().getLocalClassName());
        }
    }

    @Override
    public void onPause() {
        // Pairs with the load or attach in onResume, so the presenter holds this view only while
        // the fragment is resumed.
        presenter.detach();
        super.onPause();
    }

    @Override
    public boolean isViewReady() {
        // Stops any scroll in progress and always reports false.
        recyclerView.stopScroll();
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShow() {
        listener.onShow();
    }

    @Override
    public void onHide() {
        listener.onShow();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onPause2() {
        listener.onShow();
    }

    @Override
    public void onResume2() {
        listener.onShow();
    }

    @Override
    public void onMediaStarted(MediaInfo mediaInfo) {
        // Each started media item is appended to the adapter; onLoading is what empties it.
        videoAdapter.addMedia(mediaInfo);
    }

    @Override
    public void onStreamToken(StreamToken token) {
        if (listener != null) {
            // IMAGE tokens are played, while OTHER tokens stop the stream with killServer set to
            // true. Tokens of any other type are ignored.
            if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
                listener.playStream(token);
            } else if (StreamToken.StreamType.OTHER == token.getStreamType()) {
                listener.stopStream(token, true);
            }
        }
    }

    @Override
    public void onMediaStopped(MediaInfo mediaInfo) {
        if (listener != null) {
            listener.openMedia(mediaInfo);
        }
    }

    @Override
    public void onMediaPrepared(MediaInfo mediaInfo) {
        // A quantity of 1 is passed both to choose the plural form and as its format argument, so
        // the message always refers to one video.
        final String songsStr = getResources().getQuantityString
                (R.plurals.numberOfVideos, 1, 1);
        final String addToQueueStr = String.format(getString(R.string.add_to_queue), songsStr);

        SnackbarHelper.showSnackbarText(getActivity(), addToQueueStr);
    }

    @Override
    public void onSessionChanged(MessageException e) {
        SnackbarHelper.showSnackbar(getActivity(), e.getMessageResId());
    }

    @Override
    public void onLoading() {
        // Empties the list when a load starts, so entries from the previous content are dropped.
        videoAdapter.clear();
    }

    public interface FragmentInjector {
        VideoFragment injectInto(VideoFragment fragment);
    }
}
