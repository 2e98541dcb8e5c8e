/*
 * Presents a bottom-anchored list of DMS sources and acts as the view side of an injected
 * DmsManager presenter. onCreateView binds the views, builds the adapter and a tap detector, then
 * asks the host activity for an injector that fills presenter. The presenter is attached in
 * onResume and detached in onStop. While attached, it drives this view through the ProgressPanel
 * methods, which add rows, toggle the spinner and forward results to the activity's
 * SourceListener. A tapped row dismisses the dialog and asks the presenter to connect to that
 * device id, and the refresh icon empties the list and restarts polling.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.view.adapters.SourcesListAdapter;
import com.selrirex.allconnect.android.view.adapters.SourcesListAdapter.SourceInfo;

import javax.inject.Inject;

import unnamed.ValueProvider;
import unnamed.DmsManager;
import unnamed.ProgressPanel;
import unnamed.Logger;
import unnamed.ContextException;

public class DmsSelectionDialog extends DialogFragment implements ProgressPanel, RecyclerView.OnItemTouchListener {

    private SourceListener listener;

    private GestureDetectorCompat gestureDetector;
    private SourcesListAdapter adapter;

    @InjectView(R.id.listRecyclerView)
    RecyclerView sourcesList;
    @InjectView(R.id.bottom_sheet_title)
    TextView title;
    @InjectView(R.id.loading_animation_container)
    FrameLayout indicatorRefreshContainer;
    @InjectView(R.id.refresh_sources_img)
    ImageView refreshImg;
    @InjectView(R.id.loading_animation)
    ProgressBar loadingAnimation;

    @Inject
    public DmsManager presenter;

    public interface SourceListener {
        void onSourceSelected(ContextException item, String token);
        void onDmsSelected(String deviceId);
    }

    @OnClick(R.id.refresh_sources_img)
    public void onRefreshButtonClicked() {
        refreshSources();
    }

    public static DmsSelectionDialog newInstance() {
        return new DmsSelectionDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SourceListener, or this cast throws ClassCastException.
        listener = (SourceListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_source_selection, container, false);
        ButterKnife.inject(this, view);

        // The title is set only after ButterKnife.inject, because the bound fields are null until
        // then.
        title.setText(R.string.select_dms);

        adapter = new SourcesListAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sourcesList.setLayoutManager(layoutManager);

        sourcesList.setAdapter(adapter);
        sourcesList.setHasFixedSize(true);

        // To detect touches on children
        gestureDetector = new
                GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The detector calls this only once it is sure the tap is not the start of
                        // a double tap. NO_POSITION covers a tap that lands on no row, or on a row
                        // with no adapter position, such as one being removed.
                        View childView = sourcesList.findChildViewUnder(e.getX(), e.getY());
                        int position = sourcesList.getChildAdapterPosition(childView);
                        if (position != RecyclerView.NO_POSITION) {
                            SourceInfo sourceInfo = adapter.getSource(position);
                            Logger.debug("Item %s tapped", sourceInfo.getDeviceName());
                            selectSource(sourceInfo);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });
        // Registers this class, whose onInterceptTouchEvent feeds every event to the detector.
        sourcesList.addOnItemTouchListener(this);

        // The activity must implement ValueProvider, and its get must return a DialogInjector.
        // Injection happens here, before onResume, because onResume calls presenter.attach.
        DialogInjector injector = (DialogInjector) ((ValueProvider) getActivity()).get();
        injector.inject(this);

        return view;
    }

    private void selectSource(SourceInfo sourceInfo) {
        dismiss();
        presenter.connect(sourceInfo.getDeviceId());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.sources_selection_max_height);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int deviceHeight = getResources().getDisplayMetrics().heightPixels;
             // Limit the height of the dialog
            height = Math.min(deviceHeight / 2, height);
            // Stretches the window across the screen width and pins it to the bottom. With a
            // maximum height of 600 px, a 1920 px screen gets 600 px and a 1000 px screen gets 500
            // px.
            wlp.x = 0;
            wlp.y = 0;
            wlp.width = deviceWidth;
            wlp.height = height;
            wlp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(wlp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with detach in onStop, so after a stop the presenter stays detached until the next
        // resume.
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void showNotice(String label, @DrawableRes int icon, String description) {
        // Rows only accumulate here; refreshSources empties the list before polling restarts.
        adapter.addSource(SourceInfo.create(label, description, icon));
    }

    @Override
    public void showItem(ContextException item) {

    }

    @Override
    public void showProgress() {
        // The spinner and the refresh icon replace each other, so only one of them is visible at a
        // time.
        loadingAnimation.setVisibility(View.VISIBLE);
        refreshImg.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        loadingAnimation.setVisibility(View.GONE);
        refreshImg.setVisibility(View.VISIBLE);
    }

    private void refreshSources() {
        adapter.clear();
        presenter.startPolling();
    }

    @Override
    public void setStatus(String currDms) {
        // The presenter's status report is passed on to the activity as the chosen DMS id.
        listener.onDmsSelected(currDms);
    }

    @Override
    public void showItemWithTitle(ContextException item, String title) {
        listener.onSourceSelected(item, title);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the RecyclerView keep handling scrolls, while the detector only
        // observes the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface DialogInjector {
        DmsSelectionDialog inject(DmsSelectionDialog dialog);
    }
}
