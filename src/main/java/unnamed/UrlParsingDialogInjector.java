/*
 * Fills the presenter field of a UrlParsingDialog: injectMembers casts its argument and hands it
 * to inject, which stores whatever the StreamService2 provider returns at that call.
 */
package unnamed;

import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;

import javax.inject.Provider;

public final class UrlParsingDialogInjector implements MembersInjector {
  private final Provider<StreamService2> managerProvider;

  public UrlParsingDialogInjector(Provider<StreamService2> managerProvider) {
    // The assert runs only when assertions are enabled, so a null provider can otherwise pass here
    // and fail later in inject.
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a UrlParsingDialog throws ClassCastException, while null passes the
    // cast and is rejected in inject.
    inject((UrlParsingDialog) instance);
  }

  public void inject(UrlParsingDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = managerProvider.get();
  }

  public static MembersInjector<UrlParsingDialog> create(Provider<StreamService2> managerProvider) {
    return new UrlParsingDialogInjector(managerProvider);
  }
}
