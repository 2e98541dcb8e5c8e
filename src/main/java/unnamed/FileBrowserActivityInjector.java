/*
 * Injects SharedPreferences and the application object into a FileBrowserActivity. create builds
 * the injector, and injectMembers casts its argument, then delegates to injectFileBrowserActivity,
 * which sets preferences before application.
 */
package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;

import javax.inject.Provider;

public final class FileBrowserActivityInjector implements MembersInjector {
  /**
   * Supplies the value stored in the activity's preferences field; get() is called once per
   * injection.
   */
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  public FileBrowserActivityInjector(
      Provider<SharedPreferences> preferencesProvider,
      Provider<AllConnectApplication> applicationProvider) {
    // Assertions are off by default on the JVM, so these null checks may not run.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<FileBrowserActivity> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<AllConnectApplication> applicationProvider) {
      return new FileBrowserActivityInjector(preferencesProvider, applicationProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectFileBrowserActivity((FileBrowserActivity) instance);
  }

  public void injectFileBrowserActivity(FileBrowserActivity instance) {
    // Rejecting null first keeps both providers from being queried for a target that cannot
    // receive values.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences =
        preferencesProvider.get();
    instance.application =
        applicationProvider.get();
  }
}
