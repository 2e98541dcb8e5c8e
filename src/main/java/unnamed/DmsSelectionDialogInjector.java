/*
 * Fills the presenter field of a DmsSelectionDialog: injectMembers casts its argument and hands it
 * to inject, which stores whatever the DmsManager provider returns at that call.
 */
package unnamed;

import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;

import javax.inject.Provider;

public final class DmsSelectionDialogInjector implements MembersInjector {
  private final Provider<DmsManager> managerProvider;

  public DmsSelectionDialogInjector(Provider<DmsManager> managerProvider) {
    // The assert runs only when assertions are enabled, so a null provider can otherwise pass here
    // and fail later in inject.
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a DmsSelectionDialog throws ClassCastException, while null passes
    // the cast and is rejected in inject.
    inject((DmsSelectionDialog) instance);
  }

  public void inject(DmsSelectionDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = managerProvider.get();
  }

  public static MembersInjector<DmsSelectionDialog> create(Provider<DmsManager> managerProvider) {
    return new DmsSelectionDialogInjector(managerProvider);
  }
}
