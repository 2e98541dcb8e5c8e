/*
 * Wraps AppModule2.provideAppComponent so a PurchaseOptionsPresenter can be obtained through a
 * provider. createAppComponent takes the application and then the BillingManager from their
 * providers and passes them to the module. get forwards to createAppComponent, and the static
 * create is a plain constructor call, so each factory holds only the module and two providers.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class AppModuleFactory implements ScopedProvider
{
  private final AppModule2 module;
  private final Provider<AllConnectApplication> applicationProvider;
  private final Provider<BillingManager> billingManagerProvider;

  public AppModuleFactory(
      final AppModule2 module,
      final Provider<AllConnectApplication> applicationProvider,
      final Provider<BillingManager> billingManagerProvider)
  {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert billingManagerProvider != null;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public Object get()
  {
    return createAppComponent();
  }

  /**
   * Each call asks both providers again and builds a new presenter, because AppModule2 constructs
   * one per call.
   */
  public PurchaseOptionsPresenter createAppComponent()
  {
    return Preconditions.checkNotNull(
        module.provideAppComponent(applicationProvider.get(), billingManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<PurchaseOptionsPresenter> create(
      final AppModule2 module,
      final Provider<AllConnectApplication> applicationProvider,
      final Provider<BillingManager> billingManagerProvider)
  {
    return new AppModuleFactory(module, applicationProvider, billingManagerProvider);
  }
}
