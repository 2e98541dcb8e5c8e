/*
 * Sets the presenter field of a ChangeDeviceActivity from a DevicesPresenter provider;
 * injectMembers casts its argument and forwards it to injectChangeDeviceActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

import javax.inject.Provider;

public final class ChangeDeviceActivityInjector implements MembersInjector {
  /**
   * Supplies the DevicesPresenter written to the activity's presenter field.
   */
  private final Provider<DevicesPresenter> deviceManagerProvider;

  public ChangeDeviceActivityInjector(Provider<DevicesPresenter> deviceManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider is stored as given.
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<ChangeDeviceActivity> createChangeDeviceInjector(
      Provider<DevicesPresenter> deviceManagerProvider) {
    return new ChangeDeviceActivityInjector(deviceManagerProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectChangeDeviceActivity((ChangeDeviceActivity) instance);
  }

  public void injectChangeDeviceActivity(ChangeDeviceActivity instance) {
    // A null target is rejected before the provider is asked, so get() is never called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = deviceManagerProvider.get();
  }
}
