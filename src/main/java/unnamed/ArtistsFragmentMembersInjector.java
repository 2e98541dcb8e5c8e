/*
 * Fills an ArtistsFragment's presenter and adapter fields from an ArtistPresenter provider and an
 * ArtistsAdapter provider, calling get on both for each injection. The untyped injectMembers casts
 * its argument and then calls the typed inject.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;

import javax.inject.Provider;

public final class ArtistsFragmentMembersInjector implements MembersInjector {
  private final Provider<ArtistPresenter> presenterProvider;

  private final Provider<ArtistsAdapter> adapterProvider;

  public ArtistsFragmentMembersInjector(
      Provider<ArtistPresenter> presenterProvider, Provider<ArtistsAdapter> adapterProvider) {
    // Assertions may be disabled at run time, so a null provider can get through this constructor
    // and only fail when inject calls get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Passing a fragment of another class throws ClassCastException at this cast.
    inject((ArtistsFragment) instance);
  }

  public void inject(ArtistsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call to inject asks the providers again, so whether the fragment gets a shared or a new
    // presenter depends on the provider passed in.
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
  }

  public static MembersInjector<ArtistsFragment> create(
      Provider<ArtistPresenter> presenterProvider, Provider<ArtistsAdapter> adapterProvider) {
    return new ArtistsFragmentMembersInjector(presenterProvider, adapterProvider);
  }
}
