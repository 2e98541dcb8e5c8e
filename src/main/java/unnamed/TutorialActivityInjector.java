/*
 * Sets a TutorialActivity's presenter field from an IconGridPresenter provider. create builds the
 * injector, and injectMembers casts its argument, then forwards it to injectTutorialActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.TutorialActivity;

import javax.inject.Provider;

public final class TutorialActivityInjector implements MembersInjector {
  private final Provider<IconGridPresenter> presenterProvider;

  public TutorialActivityInjector(
      Provider<IconGridPresenter> presenterProvider) {
    // Checked only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TutorialActivity> create(
      Provider<IconGridPresenter> presenterProvider) {
      return new TutorialActivityInjector(presenterProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a TutorialActivity throws ClassCastException here.
    injectTutorialActivity((TutorialActivity) instance);
  }

  public void injectTutorialActivity(TutorialActivity instance) {
    // Null is rejected before the provider is asked for a presenter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter =
        presenterProvider.get();
  }
}
