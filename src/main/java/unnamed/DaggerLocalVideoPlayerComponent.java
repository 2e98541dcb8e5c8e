/*
 * Injects LocalVideoPlayerActivity with the AllConnectApplication taken from AppComponent. The
 * builder needs only an AppComponent; build creates the component, whose constructor sets up the
 * single provider and the injector that uses it.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

import javax.inject.Provider;

/**
 * 本地视屏播放 Component
 */
public final class DaggerLocalVideoPlayerComponent implements LocalVideoPlayerComponent2 {
    private Provider<AllConnectApplication> applicationProvider;
    private MembersInjector<LocalVideoPlayerActivity> localVideoPlayerMembersInjector;

    private DaggerLocalVideoPlayerComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Reads appComponent.getApplication on every get and passes the result through
        // Preconditions.checkNotNull with the component-method message.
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
        // The injector must be created after applicationProvider is assigned, because create
        // receives the field's value at this point.
        this.localVideoPlayerMembersInjector = LocalVideoPlayerActivityInjector.create(this.applicationProvider);
    }

    /**
     * Fills the activity's members and returns the same activity.
     */
    @Override
    public LocalVideoPlayerActivity injectLocalVideoPlayerActivity(LocalVideoPlayerActivity instance) {
        this.localVideoPlayerMembersInjector.injectMembers(instance);
        return instance;
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Throws IllegalStateException when appComponent was never set. No other inputs are
         * checked.
         */
        public LocalVideoPlayerComponent2 build() {
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerLocalVideoPlayerComponent(this);
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
