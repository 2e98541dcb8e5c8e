/*
 * Supplies StreamService2. Each call takes the application from its provider and passes it to
 * AllConnectModule.provideService, which constructs a new service object, and then null-checks the
 * result.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class ServiceProviderFactory implements Factory {
  private final AllConnectModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createService();
  }

  public ServiceProviderFactory(
      AllConnectModule module,
      Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * No caching happens at this level, so each get() yields a separate StreamService2 built around
   * the current application from the provider.
   */
  public StreamService2 createService() {
    return Preconditions.checkNotNull(
        module.provideService(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StreamService2> create(
      AllConnectModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new ServiceProviderFactory(module, applicationProvider);
  }
}
