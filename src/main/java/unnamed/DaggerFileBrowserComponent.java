/*
 * Wires the file browser screens: initialize builds providers that read shared objects from
 * AppComponent, feeds them into StorageModule factories, and turns the results into members
 * injectors for FileBrowserFragment, SearchListFragment and FileBrowserActivity. The Builder must
 * be given both a StorageModule and an AppComponent before build, which then runs initialize once
 * in the constructor. After that, each inject call only delegates to the matching injector and
 * hands back the same object it was given.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

import javax.inject.Provider;

/**
 * 文件 Component
 */
public final class DaggerFileBrowserComponent implements FileBrowserComponent2 {
    /**
     * Provider fields are named independently of their types; each one's comment in initialize
     * says which AppComponent getter or factory fills it.
     */
    private Provider<CastManager> settingsProvider;
    private Provider<AllConnectApplication> applicationProvider;
    private Provider<ContentSource> playbackProvider;
    private Provider<StreamManager> networkProvider;
    private Provider<MediaManager> contextProvider;
    private Provider<DeviceHolder> searchProvider;
    private Provider<EventBus> deviceProvider;
    private Provider<FileBrowserPresenter> fileBrowserProvider;
    private MembersInjector<FileBrowserFragment> fileBrowserFragmentMembersInjector;
    private Provider<BaseSearchPresenter> searchListProvider;
    private MembersInjector<SearchListFragment> searchListFragmentMembersInjector;
    private Provider<SharedPreferences> preferencesProvider;
    private MembersInjector<FileBrowserActivity> fileBrowserActivityMembersInjector;

    private DaggerFileBrowserComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: each factory's create call reads the provider fields at that moment, so a
     * provider must be assigned before any create that takes it, or null would be passed in.
     */
    private void initialize(final Builder builder) {
        // Supplies the MediaManager that appComponent.getDeviceRepository returns. It asks the
        // component again on every get, with no caching of its own.
        this.contextProvider = new unnamed.Factory() {
            // The AppComponent is copied from the builder when this object is built, so later
            // changes to the builder do not reach it.
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return mediaManager();
            }

            public MediaManager mediaManager() {
                return Preconditions.checkNotNull(appComponent.getDeviceRepository(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // Supplies the CastManager from appComponent.getStreamManager. It is used by both
        // playbackProvider and searchProvider, which is why it is built here.
        this.settingsProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return castManager();
            }

            public CastManager castManager() {
                return Preconditions.checkNotNull(appComponent.getStreamManager(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The ContentSource comes from StorageSourceFactory using the storage module, the
        // MediaManager provider and the CastManager provider, with the result wrapped by
        // DoubleCheck.provider.
        this.playbackProvider = DoubleCheck.provider(StorageSourceFactory.create(builder.storageModule,
                this.contextProvider, this.settingsProvider));
        // Supplies the StreamManager that appComponent.getNetworkMonitor returns.
        this.networkProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return streamManager();
            }

            public StreamManager streamManager() {
                return Preconditions.checkNotNull(appComponent.getNetworkMonitor(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // Builds the DeviceHolder provider from the storage module and the CastManager provider
        // alone.
        this.searchProvider = DoubleCheck.provider(StorageClientFactory.create(builder.storageModule, this.settingsProvider));
        // Supplies the EventBus from appComponent.getEventBus. It must exist before
        // fileBrowserProvider and searchListProvider, which both take it.
        this.deviceProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return eventBus();
            }

            public EventBus eventBus() {
                return Preconditions.checkNotNull(appComponent.getEventBus(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The FileBrowserPresenter takes four providers in the order ContentSource, StreamManager,
        // DeviceHolder, EventBus. Changing the order of the arguments changes which dependency
        // goes where.
        this.fileBrowserProvider = DoubleCheck.provider(StorageTaskFactory.create(builder.storageModule,
                this.playbackProvider, this.networkProvider, this.searchProvider, this.deviceProvider));
        this.fileBrowserFragmentMembersInjector = FileBrowserFragmentMembersInjector.create(this.fileBrowserProvider);
        // The search presenter gets the same four providers as the file browser presenter but
        // through StorageUploaderFactory, so the two screens receive separate presenter providers.
        this.searchListProvider = DoubleCheck.provider(StorageUploaderFactory.create(builder.storageModule,
                this.playbackProvider, this.networkProvider, this.searchProvider, this.deviceProvider));
        this.searchListFragmentMembersInjector = SearchListFragmentMembersInjector.create(this.searchListProvider);
        // Supplies the SharedPreferences from appComponent.getPreferences. Only the activity
        // injector uses it.
        this.preferencesProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return sharedPreferences();
            }

            public SharedPreferences sharedPreferences() {
                return Preconditions.checkNotNull(appComponent.getPreferences(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // Supplies the AllConnectApplication from appComponent.getApplication for the activity
        // injector.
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
        // The preferences provider comes before the application provider in this call; create
        // takes them in that order.
        this.fileBrowserActivityMembersInjector = FileBrowserActivityInjector.create(this.preferencesProvider, this.applicationProvider);
    }

    /**
     * Returns the same fragment it was given, now with its members filled in, so the call can be
     * chained.
     */
    @Override
    public FileBrowserFragment inject(FileBrowserFragment fragment) {
        this.fileBrowserFragmentMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public SearchListFragment inject(SearchListFragment fragment) {
        this.searchListFragmentMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public FileBrowserActivity injectFileBrowserActivity(FileBrowserActivity instance) {
        this.fileBrowserActivityMembersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * The constructor is private, so the only way to get a Builder is through
     * DaggerFileBrowserComponent.builder().
     */
    public static final class Builder {
        private StorageModule storageModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Both inputs are required here: each missing one throws IllegalStateException naming its
         * class. Calling build again gives a new component with a fresh set of providers.
         */
        public FileBrowserComponent2 build() {
            if (this.storageModule == null) {
                throw new IllegalStateException(StorageModule.class.getCanonicalName() + " must be set");
            }
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerFileBrowserComponent(this);
        }

        /**
         * Stores the module after passing it through Preconditions.checkNotNull; the last value
         * set is the one build uses.
         */
        public Builder storageModule(StorageModule storageModule) {
            this.storageModule = Preconditions.checkNotNull(storageModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
