/*
 * Puts the EventBus from one provider into a BatterySaveModeFragment's batteryModel field.
 * injectMembers casts an untyped instance and delegates to the typed inject.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class BatterySaveModeFragmentMembersInjector implements MembersInjector {
  private final Provider<EventBus> provider;

  public BatterySaveModeFragmentMembersInjector(Provider<EventBus> provider) {
    // Only checked with assertions enabled, otherwise a null provider is stored silently.
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(Object instance) {
    inject((BatterySaveModeFragment) instance);
  }

  public void inject(BatterySaveModeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls provider.get once and stores that EventBus.
    instance.batteryModel = provider.get();
  }

  public static MembersInjector<BatterySaveModeFragment> create(
      Provider<EventBus> provider) {
    return new BatterySaveModeFragmentMembersInjector(provider);
  }
}
