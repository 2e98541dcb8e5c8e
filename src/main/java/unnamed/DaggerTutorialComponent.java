package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.TutorialActivity;

import javax.inject.Provider;

/**
 * 应用介绍页
 */
public final class DaggerTutorialComponent implements TutorialComponent2 {
    private Provider<TutorialResources> tutorialProvider;
    private Provider<AllConnectApplication> applicationProvider;
    private Provider<IconGridPresenter> tutorialPresenterProvider;
    private MembersInjector<TutorialActivity> tutorialMembersInjector;

    private DaggerTutorialComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Dependencies form one chain: application, then tutorialProvider, then
     * tutorialPresenterProvider, then the activity injector. These lines must keep that order, or
     * a factory receives null.
     */
    private void initialize(final Builder builder) {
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
        this.tutorialProvider = DoubleCheck.provider(WorkComponentFactory.create(builder.workModule, this.applicationProvider));
        this.tutorialPresenterProvider = DoubleCheck.provider(WorkHandlerFactory.create(builder.workModule, this.tutorialProvider));
        this.tutorialMembersInjector = TutorialActivityInjector.create(this.tutorialPresenterProvider);
    }

    @Override
    public TutorialActivity injectTutorialActivity(TutorialActivity instance) {
        this.tutorialMembersInjector.injectMembers(instance);
        return instance;
    }

    public static final class Builder {
        private WorkModule workModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * workModule has no default, unlike the modules of PurchaseOptionsComponent and
         * SubtitlesComponent. Leaving it or appComponent unset makes build() throw
         * IllegalStateException.
         */
        public TutorialComponent2 build() {
            if (this.workModule == null) {
                throw new IllegalStateException(WorkModule.class.getCanonicalName() + " must be set");
            }
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerTutorialComponent(this);
        }

        public Builder workModule(WorkModule workModule) {
            this.workModule = Preconditions.checkNotNull(workModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
