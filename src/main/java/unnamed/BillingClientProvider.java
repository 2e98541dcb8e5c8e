/*
 * Builds a BillingManager by fetching a BillingHelper from billingConfigProvider and passing it to
 * AppModule.provideBillingClient, which wraps the helper in a new BillingManager.
 */
package unnamed;

import javax.inject.Provider;

public final class BillingClientProvider implements Factory<BillingManager> {
  private final AppModule module;
  private final Provider<BillingHelper> billingConfigProvider;

  public BillingClientProvider(
      AppModule module, Provider<BillingHelper> billingConfigProvider) {
    assert module != null;
    this.module = module;
    assert billingConfigProvider != null;
    this.billingConfigProvider = billingConfigProvider;
  }

  @Override
  public BillingManager get() {
    // provideBillingClient constructs a new BillingManager on each call, so repeated get() calls
    // return distinct managers.
    return Preconditions.checkNotNull(
        module.provideBillingClient(billingConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BillingManager> create(
      AppModule module, Provider<BillingHelper> billingConfigProvider) {
    return new BillingClientProvider(module, billingConfigProvider);
  }
}
