/*
 * Wires PurchaseOptionsActivity: providers for AllConnectApplication and BillingManager read from
 * AppComponent, a PurchaseOptionsPresenter built from both through AppModuleFactory, and an
 * activity injector that takes the application and presenter providers. The Builder requires an
 * AppComponent, and build supplies a default AppModule2 itself.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

import javax.inject.Provider;

/**
 * 付款选项
 */
public final class DaggerPurchaseOptionsComponent implements PurchaseOptionsComponent2 {
    private Provider<AllConnectApplication> applicationProvider;
    private Provider<PurchaseOptionsPresenter> purchaseOptionsProvider;
    private Provider<BillingManager> purchaseProvider;
    private MembersInjector<PurchaseOptionsActivity> purchaseOptionsMembersInjector;

    private DaggerPurchaseOptionsComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Each get goes back to appComponent.getApplication. This provider feeds both the
        // presenter factory and the activity injector.
        this.applicationProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return application();
            }

            public AllConnectApplication application() {
                return Preconditions.checkNotNull(appComponent.getApplication(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // Supplies the BillingManager returned by appComponent.getAnalytics. It is assigned before
        // the presenter factory, which reads this field.
        this.purchaseProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return billingManager();
            }

            public BillingManager billingManager() {
                return Preconditions.checkNotNull(appComponent.getAnalytics(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The presenter is created from builder.appModule2, which build has already set. The
        // application provider goes first and the BillingManager provider second.
        this.purchaseOptionsProvider = DoubleCheck.provider(AppModuleFactory.create(builder.appModule2,
                this.applicationProvider, this.purchaseProvider));
        // The activity injector receives the application provider and the presenter provider, but
        // not the BillingManager provider itself.
        this.purchaseOptionsMembersInjector = PurchaseOptionsActivityInjector.create(this.applicationProvider,
                this.purchaseOptionsProvider);
    }

    @Override
    public PurchaseOptionsActivity injectPurchaseOptionsActivity(PurchaseOptionsActivity instance) {
        this.purchaseOptionsMembersInjector.injectMembers(instance);
        return instance;
    }

    public static final class Builder {
        private AppModule2 appModule2;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * This Builder has no setter for appModule2, so build creates a new AppModule2 here for
         * each component it builds.
         */
        public PurchaseOptionsComponent2 build() {
            if (this.appModule2 == null) {
                this.appModule2 = new AppModule2();
            }
            // A missing AppComponent throws IllegalStateException after the default module has
            // already been filled in.
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerPurchaseOptionsComponent(this);
        }

        /**
         * Stores the component after Preconditions.checkNotNull and returns this so calls can be
         * chained before build.
         */
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
