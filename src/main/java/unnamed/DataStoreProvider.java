/*
 * Provides the MediaManager by taking an AllConnectApplication from applicationProvider and
 * passing it to AppModule.provideDataStore, which returns MediaManager.getInstance for that
 * application.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class DataStoreProvider implements Factory<MediaManager> {
  private final AppModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public DataStoreProvider(
      AppModule module, Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MediaManager get() {
    // The application is drawn from the provider on each get(), not read from the module's own
    // field, so the provider's binding decides which instance MediaManager receives.
    return Preconditions.checkNotNull(
        module.provideDataStore(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MediaManager> create(
      AppModule module, Provider<AllConnectApplication> applicationProvider) {
    return new DataStoreProvider(module, applicationProvider);
  }
}
