/*
 * Shows artists in a fixed grid and turns taps into presenter calls that open an artist or queue
 * its tracks. The tap listener is built in onCreateView but handed to the adapter in
 * onActivityCreated, because the adapter is only injected there. The presenter is attached in
 * onResume and detached in onPause. It fills the adapter through onLoading and onArtistAdded and
 * reports results through onArtistRemoved and onArtistLoaded, which pass them to the hosting
 * activity.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

import javax.inject.Inject;

import unnamed.ArtistPresenter;
import unnamed.BaseFragment;
import unnamed.MessageException;
import unnamed.SnackbarHelper;
import unnamed.TokenListener;
import unnamed.ValueProvider;

public class ArtistsFragment extends BaseFragment implements unnamed.ArtistListener {

    /**
     * Both are null until the injection in onActivityCreated.
     */
    @Inject public ArtistPresenter presenter;
    @Inject public ArtistsAdapter adapter;
    @InjectView(R.id.gridRecyclerView) RecyclerView artistsList;

    private ArtistListener listener;
    /**
     * Kept in a field so that the listener built in onCreateView can be attached after injection.
     */
    private ArtistsAdapter.ArtistActionListener actionListener;

    public interface ArtistsFragmentComponent {
        ArtistsFragment inject(ArtistsFragment fragment);
    }

    public interface ArtistListener extends TokenListener {
        void onArtistSelected(ArtistInfo artistInfo);
    }

    public static Fragment newInstance() {
        ArtistsFragment fragment = new ArtistsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu runs and can hide the layout toggle.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, view);
        // Always a grid with large_grid_columns; the stored layout setting is not read on this
        // screen.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.large_grid_columns));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        artistsList.setLayoutManager(layoutManager);
        artistsList.setHasFixedSize(true);
        artistsList.setItemAnimator(new DefaultItemAnimator());

        actionListener = new ArtistsAdapter.ArtistActionListener() {
            @Override
            public void onItemClick(ArtistInfo artistInfo, int position) {
                presenter.openArtist(artistInfo);
            }

            @Override
            public void onQueueClick(ArtistInfo artistInfo, int position) {
                presenter.queueArtistTracks(artistInfo);
            }
        };
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ArtistsFragmentComponent) ((ValueProvider) getActivity()).get()).inject(this);
        // Must follow injection, since adapter is null before it.
        adapter.setListener(actionListener);
        artistsList.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);
        // Hides the layout toggle because this screen only has the grid.
        layoutItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ArtistListener.
        listener = (ArtistListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the framework call onPrepareOptionsMenu again so the toggle is hidden.
        getActivity().supportInvalidateOptionsMenu();
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onPause() {
        presenter.detach();
        super.onPause();
    }

    @Override
    public boolean isViewReady() {
        // Stops any scroll in progress and always answers false.
        artistsList.stopScroll();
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
        // onShow, onHide, onPause2 and onResume2 each forward to the activity's onShow.
        listener.onShow();
    }

    @Override
    public void onHide() {
        listener.onShow();
    }

    @Override
    public void onRefresh() { }

    @Override
    public void onClear() { }

    @Override
    public void onPause2() {
        listener.onShow();
    }

    @Override
    public void onResume2() {
        listener.onShow();
    }

    @Override
    public void onArtistAdded(ArtistInfo artistInfo) {
        adapter.addArtist(artistInfo);
    }

    @Override
    public void onArtistRemoved(ArtistInfo artistInfo) {
        if (listener != null) {
            // Passes the artist to the activity's onArtistSelected.
            listener.onArtistSelected(artistInfo);
        }
    }

    @Override
    public void onArtistLoaded(ArtistInfo artistInfo, int numTracksAdded, StreamToken token) {
        // The count is always worded as songs: 5 tracks formats the numberOfSongs plural with 5,
        // and that text goes into add_to_queue.
        String message = getString(R.string.add_to_queue, getResources()
                .getQuantityString(R.plurals.numberOfSongs, numTracksAdded, numTracksAdded));
        // listener is null after onDetach, and then the token is dropped.
        if (listener != null) {
            listener.onTokenReady(message, token);
        }
    }

    @Override
    public void onError(MessageException error) {
        SnackbarHelper.showSnackbar(getActivity(), error.getMessageResId());
    }

    @Override
    public void onLoading() {
        // Empties the adapter before the presenter adds artists through onArtistAdded.
        adapter.clear();
    }
}
