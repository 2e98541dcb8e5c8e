/*
 * Shows or hides a battery save mode notice as a fragment, driven by an EventBusPresenter that
 * calls back through VisibilityListener. The host activity must implement ValueProvider and return
 * a FragmentInjector, which fills batteryModel; the presenter wraps that model in
 * onActivityCreated. The presenter is attached in onStart and detached in onStop, so visibility
 * callbacks come only while the fragment is started. The hidden flag follows onHiddenChanged and
 * survives recreation through the saved-state bundle.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;
import unnamed.EventBusPresenter;
import unnamed.Logger;
import unnamed.ValueProvider;
import unnamed.VisibilityListener;

public class BatterySaveModeFragment extends Fragment implements VisibilityListener {

  /**
   * Injector used as a 'client interface' to allow Activities
   * to provide custom injection for this fragment.
   */
  public interface FragmentInjector {

    BatterySaveModeFragment inject(BatterySaveModeFragment fragment);
  }

  /**
   * Injected model for the presenter.
   */
  @Inject
  public EventBus batteryModel;

  /**
   * Presenter
   */
  EventBusPresenter presenter;

  /**
   * Battery save mode text view
   */
  @InjectView(R.id.noti_text)
  TextView textView;

  /**
   * Fragment has been hidden
   */
  private boolean hidden = true;

  /**
   * The framework needs a public no-argument constructor to recreate fragments; callers create
   * instances through newInstance.
   */
  @Deprecated
  public BatterySaveModeFragment() {
  }

  /**
   * Creates new instance
   */
  public static Fragment newInstance() {
    return new BatterySaveModeFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Restores the flag saved under HIDDEN; on a fresh start it keeps its initial true.
      hidden = savedInstanceState.getBoolean("HIDDEN");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_battery_save_mode, container, false);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    this.hidden = hidden;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("HIDDEN", hidden);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // textView is bound only here, so showView must not run before the view has been created.
    ButterKnife.inject(this, view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The host activity must implement ValueProvider, and its get() must return this class's
    // FragmentInjector, or a cast throws ClassCastException.
    FragmentInjector injector = (FragmentInjector) ((ValueProvider) getActivity()).get();
    injector.inject(this);
    // The presenter is built only after injection, because batteryModel is still null before
    // inject runs.
    presenter = new EventBusPresenter(batteryModel);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Attaching here and detaching in onStop ties the presenter to the started state; the host
    // activity's local class name is passed along.
    presenter.attach(this, getActivity().getLocalClassName());
  }

  @Override
  public void onStop() {
    Logger.log("onStop(TAG=%s)", getTag());
    presenter.detach();
    super.onStop();
  }

  private void hideView() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // commitAllowingStateLoss lets the hide run even after the state was saved, but the change
      // can be lost if the activity is recreated.
      activity.getSupportFragmentManager().beginTransaction().hide(BatterySaveModeFragment.this)
          .commitAllowingStateLoss();
    }
  }

  private void showView() {
    textView.setText(getString(R.string.battery_save_mode_on));
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.getSupportFragmentManager().beginTransaction().show(BatterySaveModeFragment.this)
          .commitAllowingStateLoss();
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // true sets the text and shows the fragment, false hides it; the framework then reports the
    // change through onHiddenChanged, which updates the hidden flag.
    if (visible) {
      showView();
    } else {
      hideView();
    }
  }
}
