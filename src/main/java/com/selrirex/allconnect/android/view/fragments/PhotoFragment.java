/*
 * Shows a grid of photos from an album, a timeline or the whole library, and starts playback or a
 * slideshow of them. The factory methods put the chosen source in the arguments, onAttach reads it
 * back, and onResume asks the injected presenter to load it, with this fragment as the StreamView
 * that receives each MediaInfo into the adapter. A photo click and the slideshow settings dialog's
 * result both pass the adapter's current items back to the presenter. Ready streams and progress
 * go to the hosting activity, which must implement PhotoHost. The presenter is injected in
 * onActivityCreated and detached in onPause.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.adapters.PhotoAdapter;
import com.selrirex.allconnect.android.view.dialogs.SlideshowSettingsDialog;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.AlbumPhotoPresenter;
import unnamed.BaseFragment;
import unnamed.StreamView;
import unnamed.TokenListener;
import unnamed.ValueProvider;

public class PhotoFragment extends BaseFragment implements StreamView {

    /**
     * onAttach casts the activity to this type, so an activity that does not implement it fails
     * there with a ClassCastException.
     */
    public interface PhotoHost extends TokenListener {

        void playStream(StreamToken token);

        void onStreamTokenSelected(StreamToken token, int state);

    }

    public interface PhotoFragmentComponent {
        PhotoFragment inject(PhotoFragment fragment);
    }

    /**
     * Sent with setTargetFragment so onActivityResult can tell the settings dialog's result apart
     * from other requests.
     */
    private static final int SLIDESHOW_SETTING_REQUEST_CODE = 88950;

    @Inject
    public AlbumPhotoPresenter presenter;

    // view
    @InjectView(R.id.gridRecyclerView)
    RecyclerView gridView;

    private LinearLayoutManager layoutManager;
    private PhotoAdapter.PhotoClickListener adapterListener;
    private PhotoAdapter adapter;

    @InjectView(R.id.float_button_slideshow)
    FloatingActionButton fab;


    private PhotoHost host;

    /**
     * The factories set at most one of these two fields. If both are null, which is also the case
     * with the no-argument constructor, onResume loads all photos.
     */
    private AlbumInfo albumInfo;
    private TimelineInfo timelineInfo;

    @Deprecated
    public PhotoFragment() {

    }

    public static Fragment newAlbumInstance(AlbumInfo albumInfo) {
        Fragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onAttach.
        bundle.putParcelable("ALBUM_INFO_ARG", albumInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment newTimelineInstance(TimelineInfo timelineInfo) {
        Fragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TIMELINE_INFO_ARG", timelineInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (PhotoHost) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getParcelable returns null for a key that is absent, so only the source the factory
            // stored ends up non-null.
            this.albumInfo = bundle.getParcelable("ALBUM_INFO_ARG");
            this.timelineInfo = bundle.getParcelable("TIMELINE_INFO_ARG");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call, the fragment gets no onPrepareOptionsMenu callbacks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid_slideshow, container, false);
        ButterKnife.inject(this, rootView);

        // Recycler view
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.small_grid_columns));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(new DefaultItemAnimator());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made each time the view is created. It stays empty until the presenter,
        // started in onResume, delivers items through showMediaDetails.
        adapter = new PhotoAdapter();
        adapterListener = new PhotoAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClicked(int pos) {
                // Passes the whole item list together with the index that was tapped. For example,
                // tapping the third photo sends the full list and pos 2.
                presenter.playPhotos(adapter.getItems(), pos);
            }
        };
        adapter.setListener(adapterListener);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must already contain action_layout_setting, because findItem's result is used
        // without a null check.
        menu.findItem(R.id.action_layout_setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PhotoFragmentComponent) ((ValueProvider)getActivity()).get()).inject(this);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.photo);
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs onPrepareOptionsMenu again, so the layout item is hidden every time the fragment
        // resumes.
        getActivity().supportInvalidateOptionsMenu();
        // An album takes precedence over a timeline. Every branch passes the activity's local
        // class name to the presenter.
        if (albumInfo != null) {
            presenter.playAlbum(this, albumInfo, getActivity().getLocalClassName());
        } else if (timelineInfo != null) {
            presenter.playTimeline(this, timelineInfo, getActivity().getLocalClassName());
        } else {
            presenter.playAllPhotos(this, getActivity().getLocalClassName());
        }
        // A null device id calls onHide. Otherwise the slideshow button is visible only when the
        // id is not "LOCAL_DEVICE_ID", compared ignoring case.
        String deviceId = presenter.getDeviceId();
        if (deviceId == null) {
            onHide();
        } else {
            if ("LOCAL_DEVICE_ID".equalsIgnoreCase(deviceId)) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // Detaches before super.onPause, so the presenter stops calling back once the fragment is
        // paused. onResume starts it again.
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
    public void showMediaDetails(MediaInfo mi) {
        // Items are appended one at a time. onLoading clears the adapter first, so a reload does
        // not duplicate photos.
        adapter.addItem(mi);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClear() {}

    @Override
    public void onStreamReady(StreamToken streamToken) {
        // host becomes null in onDetach, and any stream that arrives after that is dropped.
        if (host != null) {
            host.playStream(streamToken);
        }
    }

    @Override
    public void onStreamProgress(StreamToken streamToken, int progress) {
        if (host != null) {
            host.onStreamTokenSelected(streamToken, progress);
        }
    }

    @Override
    public void onLoading() {
        // Called when loading starts, so each onResume reload begins from an empty grid.
        adapter.clear();
    }

    @OnClick(R.id.float_button_slideshow)
    void onSlideshowClicked() {
        showSlideshowSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case SLIDESHOW_SETTING_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK){
                    // The interval falls back to 0 when the dialog sets no extra. All photos
                    // currently in the adapter are passed to the slideshow.
                    int interval = data.getIntExtra("SLIDESHOW_INTERVAL", 0);
                    presenter.slideshowPhotos(adapter.getItems(), interval);
                }
                break;
        }
    }

    /**
     * Removes any dialog already shown under the same tag in the same transaction, so at most one
     * settings dialog is on screen. show() commits the transaction.
     */
    public void showSlideshowSettings(){
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("SlideshowSettingsDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment newFragment = (DialogFragment) SlideshowSettingsDialog.newInstance();
        // The target fragment and request code let the dialog deliver its result to this
        // fragment's onActivityResult.
        newFragment.setTargetFragment(this, SLIDESHOW_SETTING_REQUEST_CODE);
        newFragment.show(ft, "SlideshowSettingsDialog");

    }
}
