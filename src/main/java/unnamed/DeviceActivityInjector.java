/*
 * Fills a DeviceActivity's application and sourceOptionsPresenter fields. create builds the
 * injector, and injectMembers casts its argument and forwards it to injectDeviceActivity, which
 * calls get() on each provider once per injection.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;

import javax.inject.Provider;

public final class DeviceActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Yields the SourceOptionsPresenter that is stored in sourceOptionsPresenter.
   */
  private final Provider<SourceOptionsPresenter> deviceManagerProvider;

  public DeviceActivityInjector(
      Provider<AllConnectApplication> applicationProvider,
      Provider<SourceOptionsPresenter> deviceManagerProvider) {
    // These checks fire only with assertions enabled; without them a null provider is kept.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<DeviceActivity> create(
      Provider<AllConnectApplication> applicationProvider,
      Provider<SourceOptionsPresenter> deviceManagerProvider) {
      return new DeviceActivityInjector(applicationProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectDeviceActivity((DeviceActivity) instance);
  }

  public void injectDeviceActivity(DeviceActivity instance) {
    // Throws before either provider is consulted, so a null target causes no provider call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
    instance.sourceOptionsPresenter =
        deviceManagerProvider.get();
  }
}
