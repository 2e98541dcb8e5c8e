/*
 * Fills an AlbumFragment's presenter and adapter fields from two providers, calling each
 * provider's get once per injection. injectMembers is the untyped entry point: it casts and then
 * hands off to inject, which does the work.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;

import javax.inject.Provider;

public final class AlbumFragmentMembersInjector implements MembersInjector {
  private final Provider<AlbumQueuePresenter> presenterProvider;

  private final Provider<AlbumInfoAdapter> adapterProvider;

  public AlbumFragmentMembersInjector(
      Provider<AlbumQueuePresenter> presenterProvider, Provider<AlbumInfoAdapter> adapterProvider) {
    // Asserts are checked only when assertions are enabled, so with them off a null provider is
    // kept here and fails only at the first inject.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // Any object that is not an AlbumFragment throws ClassCastException here, before any field is
    // written.
    inject((AlbumFragment) instance);
  }

  public void inject(AlbumFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter is set first, so if presenterProvider.get throws, the adapter field is left as
    // it was.
    instance.presenter = presenterProvider.get();
    instance.adapter = adapterProvider.get();
  }

  public static MembersInjector<AlbumFragment> create(
      Provider<AlbumQueuePresenter> presenterProvider, Provider<AlbumInfoAdapter> adapterProvider) {
    return new AlbumFragmentMembersInjector(presenterProvider, adapterProvider);
  }
}
