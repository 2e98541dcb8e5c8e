/*
 * Fills four fields of a FullScreenPlayerActivity (preferences, presenter, application and
 * audioDbClient) from matching providers. create wraps the constructor, and injectMembers casts
 * its argument and forwards it to injectFullScreenPlayerActivity. Each injection calls get() on
 * every provider once, in field-declaration order. Providers that build new objects therefore give
 * each activity its own instances.
 */
package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;

import javax.inject.Provider;

public final class FullScreenPlayerActivityInjector implements MembersInjector {
  private final Provider<SharedPreferences> preferencesProvider;
  /**
   * Source of the FullScreenPlayerPresenter placed in the activity's presenter field.
   */
  private final Provider<FullScreenPlayerPresenter> presenterProvider;
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Source of the AudioDbClient placed in the activity's audioDbClient field.
   */
  private final Provider<AudioDbClient> audioDbClientProvider;

  public FullScreenPlayerActivityInjector(
      Provider<SharedPreferences> preferencesProvider,
      Provider<FullScreenPlayerPresenter> presenterProvider,
      Provider<AllConnectApplication> applicationProvider,
      Provider<AudioDbClient> audioDbClientProvider) {
    // Assertions are disabled by default, so these null checks may not execute.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert audioDbClientProvider != null;
    this.audioDbClientProvider = audioDbClientProvider;
  }

  public static MembersInjector<FullScreenPlayerActivity> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<FullScreenPlayerPresenter> presenterProvider,
      Provider<AllConnectApplication> applicationProvider,
      Provider<AudioDbClient> audioDbClientProvider) {
      return new FullScreenPlayerActivityInjector(preferencesProvider, presenterProvider, applicationProvider, audioDbClientProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument of any other type throws ClassCastException here.
    injectFullScreenPlayerActivity((FullScreenPlayerActivity) instance);
  }

  public void injectFullScreenPlayerActivity(FullScreenPlayerActivity instance) {
    // Throws before any provider is called, so a null target triggers no get().
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences =
        preferencesProvider.get();
    instance.presenter =
        presenterProvider.get();
    instance.application =
        applicationProvider.get();
    instance.audioDbClient =
        audioDbClientProvider.get();
  }
}
