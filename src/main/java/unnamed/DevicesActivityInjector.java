/*
 * Fills a DevicesActivity's presenter, application and preferences fields from three providers.
 * createDevicesActivityInjector builds the injector, and injectMembers casts its argument and
 * forwards it to injectDevicesActivity, which assigns the fields in constructor-argument order.
 */
package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;

import javax.inject.Provider;

public final class DevicesActivityInjector implements MembersInjector {
  /**
   * Supplies the DevicesPresenter2 placed in the activity's presenter field.
   */
  private final Provider<DevicesPresenter2> presenterProvider;
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Supplies the SharedPreferences assigned to the activity's preferences field.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  public DevicesActivityInjector(
      Provider<DevicesPresenter2> presenterProvider,
      Provider<AllConnectApplication> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
    // Each assert runs only with assertions enabled, so in normal runs nulls pass through
    // unchecked.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<DevicesActivity> createDevicesActivityInjector(
      Provider<DevicesPresenter2> presenterProvider,
      Provider<AllConnectApplication> applicationProvider,
      Provider<SharedPreferences> preferencesProvider) {
      return new DevicesActivityInjector(presenterProvider, applicationProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // Because the cast comes first, an argument of another type fails with ClassCastException and
    // no field changes.
    injectDevicesActivity((DevicesActivity) instance);
  }

  public void injectDevicesActivity(DevicesActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter =
        presenterProvider.get();
    instance.application =
        applicationProvider.get();
    instance.preferences =
        preferencesProvider.get();
  }
}
