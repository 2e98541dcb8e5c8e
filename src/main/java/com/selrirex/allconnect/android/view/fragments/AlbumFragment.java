/*
 * Lists albums for the artist passed in the arguments, in a grid or a list chosen by the stored
 * layout setting, and turns item taps into presenter calls. Views are bound in onCreateView and
 * the presenter and adapter are injected in onActivityCreated. The presenter is attached with the
 * artist in onResume and detached in onPause. It fills the adapter through onLoading and
 * onAlbumAdded, and its results come back through onAlbumRemoved and onAlbumLoaded, which pass
 * them to the hosting activity. The layout menu item rebuilds the layout manager from the current
 * setting.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

import javax.inject.Inject;

import unnamed.AlbumQueuePresenter;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.MessageException;
import unnamed.SnackbarHelper;
import unnamed.TokenListener;
import unnamed.ValueProvider;

public class AlbumFragment extends BaseFragment implements unnamed.AlbumListener {

    /**
     * Injected in onActivityCreated, so both are still null during onCreateView.
     */
    @Inject public AlbumQueuePresenter presenter;
    @Inject public AlbumInfoAdapter adapter;
    @InjectView(R.id.gridRecyclerView) RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set in onAttach and cleared in onDetach, which is why some presenter callbacks check it for
     * null.
     */
    private AlbumListener listener;
    private ArtistInfo artistInfo;

    public interface AlbumFragmentComponent {
        AlbumFragment inject(AlbumFragment fragment);
    }

    public interface AlbumListener extends TokenListener {
        void onAlbumSelected(AlbumInfo mediaInfo);
    }

    /**
     * With no arguments artistInfo stays null, and the presenter is then attached with a null
     * artist.
     */
    public static Fragment newInstance() {
        return new AlbumFragment();
    }

    public static Fragment newInstance(ArtistInfo artistInfo) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARTIST_INFO_ARG", artistInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement AlbumListener.
        listener = (AlbumListener) activity;

        // handle arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            artistInfo = arguments.getParcelable("ARTIST_INFO_ARG");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Turns on options-menu callbacks so that onPrepareOptionsMenu can show the layout toggle.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AlbumFragmentComponent)((ValueProvider) getActivity()).get()).inject(this);

        // Layout type 1 gives a vertical grid with the large_grid_columns count, and any other
        // value gives a vertical list; the adapter gets the same type so its items match the
        // manager.
        int layoutType = getLayoutType();
        if (layoutType == 1) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager)layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        adapter.setViewType(layoutType);
        // A tap on an item opens the album through the presenter and a tap on queue queues it; the
        // positions are ignored.
        adapter.setListener(new AlbumInfoAdapter.AlbumActionListener() {
            @Override
            public void onItemClick(AlbumInfo albumInfo, int position) {
                Logger.debug("Item %s appended", albumInfo.getTitle());
                presenter.onAlbumClicked(albumInfo);
            }

            @Override
            public void onQueueClick(AlbumInfo albumInfo, int position) {
                Logger.debug("Queue clicked for %s", albumInfo.getTitle());
                presenter.queueAlbum(albumInfo);
            }
        });

        // setup the list data
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);
        // Shows the layout toggle, which the artists screen hides.
        layoutItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every selection is reported as handled here.
        if (item.getItemId() == R.id.action_layout_setting) {
            updateLayoutManager();
        }
        return true;
    }

    /**
     * Only reads the setting, then rebuilds the manager from it, sets the adapter again and tells
     * it to redraw with the new view type.
     */
    private void updateLayoutManager() {
        int layoutType = getLayoutType();
        if (layoutType == 1) {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.large_grid_columns));
            ((GridLayoutManager)layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setViewType(layoutType);
        adapter.notifyDataSetChanged();
    }

    private int getLayoutType() {
        return AppUtils.getLayoutSettingDefault1(getActivity());
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the framework call onPrepareOptionsMenu again for this fragment.
        getActivity().supportInvalidateOptionsMenu();
        // artistInfo is null when the fragment was created without arguments.
        presenter.attachViewForArtist(this, artistInfo, getActivity().getLocalClassName());
    }

    @Override
    public void onPause() {
        // Hides the loading view and detaches the presenter; onResume attaches it again.
        LoadingIndicator.hide(getView());
        presenter.detach();
        super.onPause();
    }

    @Override
    public boolean isViewReady() {
        // Stops any scroll in progress and always answers false.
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
    public void onAlbumAdded(AlbumInfo albumInfo) {
        // Appends to the adapter; onLoading calls adapter.clear before a load begins.
        adapter.addAlbum(albumInfo);
    }

    @Override
    public void onLoading() {
        adapter.clear();
    }

    @Override
    public void onAlbumRemoved(AlbumInfo albumInfo) {
        // Passes the album to the activity's onAlbumSelected.
        if (listener != null) {
            listener.onAlbumSelected(albumInfo);
        }
    }

    @Override
    public void onAlbumLoaded(AlbumInfo albumInfo, int numTracks, StreamToken token) {
        // Chooses the plural by media type: AUDIO with 3 tracks formats the numberOfSongs plural
        // with 3, and that text goes into add_to_queue. Any other type leaves the count text
        // empty.
        String type = "";
        MediaType2 mediaType = presenter.getSource();
        switch (mediaType) {
            case AUDIO:
                type = getResources().getQuantityString(R.plurals.numberOfSongs, numTracks, numTracks);
                break;
            case VIDEO:
                type = getResources().getQuantityString(R.plurals.numberOfVideos, numTracks, numTracks);
                break;
            case IMAGE:
                type = getResources().getQuantityString(R.plurals.numberOfPhotos, numTracks, numTracks);
                break;
            default:
                break;
        }
        String message = getString(R.string.add_to_queue, type);
        // listener is null after onDetach, and then the token is dropped.
        if (listener != null) {
            listener.onTokenReady(message, token);
        }
    }

    @Override
    public void onError(MessageException error) {
        // Shows the error's message resource in a snackbar.
        SnackbarHelper.showSnackbar(getActivity(), error.getMessageResId());
    }
}
