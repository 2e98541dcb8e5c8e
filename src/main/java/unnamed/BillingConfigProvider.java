/*
 * Supplies a BillingHelper from AppModule.provideBillingConfig, which builds a new helper from the
 * application and a key string defined in that method.
 */
package unnamed;

public final class BillingConfigProvider implements Factory<BillingHelper> {
  private final AppModule module;

  public BillingConfigProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BillingHelper get() {
    return Preconditions.checkNotNull(
        module.provideBillingConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BillingHelper> create(AppModule module) {
    return new BillingConfigProvider(module);
  }
}
