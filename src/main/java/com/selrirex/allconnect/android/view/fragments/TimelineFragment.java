/*
 * Shows media timeline groups in a vertical RecyclerView, each group pairing a TimelineInfo with
 * its media list. onCreateView only sets up the list; the adapter is built in onActivityCreated
 * after injection, because it needs the presenter's timeline header type and a span derived from
 * the small_grid_columns resource. Item taps are routed by media type to the presenter, and queue
 * taps queue a group's whole list. onResume attaches the presenter and onPause detaches it; while
 * attached the presenter fills the adapter through the TimelineView callbacks and reports selected
 * timelines, stream tokens and queue counts back to the activity or a snackbar.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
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
import com.selrirex.allconnect.android.view.adapters.TimelineAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import unnamed.MessageException;
import unnamed.ValueProvider;
import unnamed.TimelinePresenter;
import unnamed.TokenListener;
import unnamed.TimelineView;
import unnamed.BaseFragment;
import unnamed.SnackbarHelper;
import unnamed.MediaType2;

/**
 * Media timeline fragment.
 */
public class TimelineFragment extends BaseFragment implements TimelineView {

    /**
     * Hosting activity, set in onAttach and null after onDetach.
     */
    private Callbacks listener;

    @InjectView(R.id.gridRecyclerView)
    RecyclerView gridView;

    private LinearLayoutManager layoutManager;
    private TimelineAdapter adapter;

    /**
     * Supplied in onActivityCreated; onCreateView cannot use it because it runs before injection.
     */
    @Inject
    public TimelinePresenter presenter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment.
     */
    @Deprecated
    public TimelineFragment() {
    }

    /**
     * Returns a new instance of this fragment
     */
    public static Fragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        // Binding must come before the gridView setup below.
        ButterKnife.inject(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);

        // animations
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    private void openImageViewer(Pair<TimelineInfo, List<MediaInfo>> item, int index) {
        // The span is twice the small grid column count, so a resource value of 3 gives 6, the
        // same value the adapter is built with.
        int span = getResources().getInteger(R.integer.small_grid_columns) * 2;
        presenter.onTimelineClicked(item, index, span);
    }

    private void openVideoViewer(Pair<TimelineInfo, List<MediaInfo>> item) {
        // A video tap opens the whole group through its TimelineInfo, with no item index.
        presenter.showTimeline(item.first);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the layout setting item; setHasOptionsMenu in onCreate makes this method run.
        MenuItem item = menu.findItem(R.id.action_layout_setting);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Injection and adapter creation happen here so the adapter can be given the presenter's
     * header type; gridView is already bound because onCreateView runs before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Injector) ((ValueProvider) getActivity()).get()).inject(this);

        adapter = new TimelineAdapter(getResources().getInteger(R.integer.small_grid_columns) * 2,
                presenter.getTimelineHeader());
        adapter.setListener(new TimelineAdapter.TimelineClickListener() {
            @Override
            public void onTimelineItemClick(Pair<TimelineInfo, List<MediaInfo>> timelineItem, int index, MediaType2 mediaType) {
                // Images open with the tapped index, videos open by group, and any other media
                // type is ignored.
                if (MediaType2.IMAGE == mediaType) {
                    openImageViewer(timelineItem, index);
                } else if (MediaType2.VIDEO == mediaType) {
                    openVideoViewer(timelineItem);
                }
            }

            @Override
            public void onTimelineQueueClick(Pair<TimelineInfo, List<MediaInfo>> timelineItem, int index) {
                queueTimelineMedia(timelineItem, index);
            }
        });

        // The adapter must be set before onResume attaches the presenter, whose showTimeline and
        // onLoading calls use it.
        gridView.setAdapter(adapter);
    }

    private void queueTimelineMedia(Pair<TimelineInfo, List<MediaInfo>> timelineItem, int position) {
        // Passes the group's whole media list to the presenter; the tapped position plays no part.
        presenter.queueTimelineItems(timelineItem.second);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement Callbacks.
        listener = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so onPrepareOptionsMenu hides the layout setting item again
        // for this fragment.
        getActivity().supportInvalidateOptionsMenu();
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onPause() {
        // Pairs with the attach in onResume, so the presenter is detached whenever this view is
        // paused.
        presenter.detach();
        super.onPause();
    }

    @Override
    public boolean isViewReady() {
        gridView.stopScroll();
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
    public void showTimeline(TimelineInfo item, List<MediaInfo> itemList) {
        // Appends one timeline group with its media to the adapter.
        adapter.addTimeline(item, itemList);
    }

    @Override
    public void onLoading() {
        // Empties the list before the presenter delivers a fresh set of groups.
        adapter.clear();
    }

    @Override
    public void onTimelineLoaded(TimelineInfo item) {
        listener.onTimelineSelected(item);
    }

    @Override
    public void onTimelineTokenReady(StreamToken token) {
        listener.playStream(token);
    }

    @Override
    public void onError(MessageException e) {
        SnackbarHelper.showSnackbar(getActivity(), e.getMessageResId());
    }

    @Override
    public void onTimelinePositionChanged(int size) {
        // The count is pluralized by the presenter's header type, so size 5 with VIDEO uses
        // numberOfVideos for 5; for any other type the text stays empty and add_to_queue gets an
        // empty argument.
        String text = "";
        MediaType2 mediaType = presenter.getTimelineHeader();
        switch (mediaType) {
            case AUDIO:
                text = getResources().getQuantityString(R.plurals.numberOfSongs,
                        size, size);
                break;
            case VIDEO:
                text = getResources().getQuantityString(R.plurals.numberOfVideos,
                        size, size);
                break;
            case IMAGE:
                text = getResources().getQuantityString(R.plurals.numberOfPhotos,
                        size, size);
                break;
            default:
                break;
        }

        String message = getString(R.string.add_to_queue, text);
        SnackbarHelper.showSnackbarText(getActivity(), message);
    }

    /**
     * Implemented by activities that contain this fragment.
     */
    public interface Callbacks extends TokenListener {

        void playStream(StreamToken token);

        void onTimelineSelected(TimelineInfo timelineInfo);
    }

    /**
     * Interface defining injection by object graph required for this class.
     */
    public interface Injector {
        /**
         * The object from the activity's ValueProvider.get() is cast to this, and its inject call
         * fills the fragment's presenter field.
         */
        TimelineFragment inject(TimelineFragment obj);
    }

}
