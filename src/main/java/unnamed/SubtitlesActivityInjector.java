/*
 * Sets a SubtitlesActivity's application field from one provider. create builds the injector, and
 * injectMembers casts its argument, then forwards it to injectSubtitlesActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;

import javax.inject.Provider;

public final class SubtitlesActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;

  public SubtitlesActivityInjector(
      Provider<AllConnectApplication> applicationProvider) {
    // Runs only when assertions are enabled; otherwise null is stored.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<SubtitlesActivity> create(
      Provider<AllConnectApplication> applicationProvider) {
      return new SubtitlesActivityInjector(applicationProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument of any other type throws ClassCastException here.
    injectSubtitlesActivity((SubtitlesActivity) instance);
  }

  public void injectSubtitlesActivity(SubtitlesActivity instance) {
    // A null target throws before the provider's get() runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
  }
}
