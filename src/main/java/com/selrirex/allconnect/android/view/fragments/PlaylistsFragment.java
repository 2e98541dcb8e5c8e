/*
 * Shows playlists in a grid and lets the user open or queue each one. The presenter and the
 * adapter are both injected in onActivityCreated, which is also where the adapter gets its
 * listener and is attached to the grid. onResume attaches the presenter, which adds entries
 * through showPlaylistWithMedia. Outcomes come back through onPlaylistAdded, onPlaylistLoaded and
 * onError and are passed on to the hosting activity, which must implement PlaylistsHost, or to a
 * snackbar.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

import javax.inject.Inject;

import unnamed.BaseFragment;
import unnamed.MessageException;
import unnamed.PlaylistPresenter;
import unnamed.PlaylistView;
import unnamed.SnackbarHelper;
import unnamed.TokenListener;
import unnamed.ValueProvider;

public class PlaylistsFragment extends BaseFragment implements PlaylistView {

    /**
     * onAttach casts the activity to this type, so the activity must implement it.
     */
    public interface PlaylistsHost extends TokenListener {

        void onPlaylistClicked(PlaylistInfo mi);
    }

    public interface PlaylistsFragmentComponent {
        PlaylistsFragment inject(PlaylistsFragment fragment);
    }

    @Inject
    public PlaylistPresenter presenter;

    @Inject
    public PlaylistsAdapter adapter;

    // view
    @InjectView(R.id.gridRecyclerView)
    RecyclerView gridView;
    /**
     * Built in onCreateView, before the injected adapter exists, and handed to the adapter in
     * onActivityCreated.
     */
    private PlaylistsAdapter.PlaylistActionListener adapterListener;
    private PlaylistsHost host;

    public static Fragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, rootView);

        // Recycler view
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.large_grid_columns));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(new DefaultItemAnimator());
        adapterListener = new PlaylistsAdapter.PlaylistActionListener() {
            @Override
            public void onPlaylistClicked(PlaylistInfo playlistInfo, int position) {
                // Both actions go only to the presenter. The host is reached only through the
                // PlaylistView callbacks further down.
                presenter.notifyPlaylist(playlistInfo);
            }

            @Override
            public void onQueueClicked(PlaylistInfo playlistInfo, int position) {
                presenter.queuePlaylist(playlistInfo);
            }
        };
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PlaylistsFragmentComponent) ((ValueProvider)getActivity()).get()).inject(this);
        // onActivityCreated runs after onCreateView, so adapterListener is already set when it is
        // handed over here.
        adapter.setListener(adapterListener);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_layout_setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (PlaylistsHost) activity;

    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs onPrepareOptionsMenu again so the layout item is hidden each time the fragment
        // resumes.
        getActivity().invalidateOptionsMenu();
        // Paired with presenter.detach() in onPause.
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onPause() {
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
        host.onShow();
    }

    @Override
    public void onHide() {
        host.onShow();
    }

    @Override
    public void onPause2() {
        host.onShow();
    }

    @Override
    public void onResume2() {
        host.onShow();
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void showPlaylistWithMedia(Pair<PlaylistInfo, List<MediaInfo>> entry) {
        // Each call adds one playlist together with its media list. onLoading clears the adapter
        // before a reload.
        adapter.addPlaylist(entry);
    }

    @Override
    public void onPlaylistAdded(PlaylistInfo playlistInfo) {
        if (host != null){
            host.onPlaylistClicked(playlistInfo);
        }
    }

    @Override
    public void onPlaylistLoaded(PlaylistInfo info, int mediaCount, StreamToken token) {
        // The numberOfSongs plural is chosen for mediaCount and formatted with that same count.
        // The result is then inserted into add_to_queue; for example, in English a count of 1
        // picks the "one" quantity.
        String msg = getString(R.string.add_to_queue, getResources().getQuantityString(R.plurals.numberOfSongs, mediaCount, mediaCount));
        if (host != null) {
            // host is null after onDetach, and then the message and token are dropped.
            host.onTokenReady(msg, token);
        }
    }

    @Override
    public void onError(MessageException e) {
        // Shows the message resource id carried by the exception.
        SnackbarHelper.showSnackbar(getActivity(), e.getMessageResId());
    }

    @Override
    public void onLoading() {
        adapter.clear();
    }
}
