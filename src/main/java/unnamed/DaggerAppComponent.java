/*
 * Builds the application-wide object graph from an AppModule and a ServiceModule, and serves it
 * through the AppComponent getters and three inject methods. The constructor runs initialize once,
 * which turns each module binding into a Provider field. Most providers are wrapped in
 * DoubleCheck, which caches the first object obtained, but the application, the second event bus
 * and the mini player presenter go back to their factories on every get. Getters only call get on
 * these fields, so child components that read them share the cached objects.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<AllConnectApplication> applicationProvider;
  private MembersInjector<AllConnectApplication> applicationInjector;
  private Provider<EventBus> eventBusProvider;
  private Provider<CastManager> streamManagerProvider;
  private Provider<Map<StreamToken, StreamHandler>> streamTokensProvider;
  private MembersInjector<MediaPlayerService> mediaPlayerServiceInjector;
  private Provider<MiniPlayerPresenter> sessionProvider;
  private Provider<AudioDbClient> playbackControllerProvider;
  private MembersInjector<MiniPlayerFragment> miniPlayerFragmentInjector;
  private Provider<BillingHelper> analyticsProvider;
  private Provider<BillingManager> analyticsHolderProvider;
  private Provider<StreamManager2> providerFieldTwo;
  private Provider<StreamManager> networkMonitorProvider;
  private Provider<SharedPreferences> preferencesProvider;
  private Provider<EventBus> eventBusSecondProvider;
  private Provider<MediaManager> deviceRepositoryProvider;
  private Provider<LocalDevice> deviceScannerProvider;

  private DaggerAppComponent(Builder builder) {
    // The assert only runs when the JVM has assertions enabled; build() is the only caller, and it
    // always passes itself.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Providers are wired in dependency order: each one is assigned before it is passed on.
  private void initialize(final Builder builder) {
    // The event bus and the stream token map are scoped first, because the media player service
    // injector below captures both providers.
    this.eventBusProvider =
        DoubleCheck.provider(SettingsProvider.create(builder.appModule));
    this.streamTokensProvider =
        DoubleCheck.provider(ActiveStreamsProvider.create(builder.appModule));
    this.mediaPlayerServiceInjector =
        MediaPlayerServiceInjectorFactory.create(eventBusProvider, streamTokensProvider);
    this.streamManagerProvider =
        DoubleCheck.provider(SessionStoreProvider.create(builder.appModule));
    this.providerFieldTwo =
        DoubleCheck.provider(SessionStoreDefaultProvider.create(builder.appModule));
    // This provider is not wrapped, so each get goes back to the app module. The device
    // repository, network monitor and preferences providers capture it, so it must be assigned
    // before them.
    this.applicationProvider =
        ApplicationProvider.create(builder.appModule);
    this.deviceRepositoryProvider =
        DoubleCheck.provider(DataStoreProvider.create(builder.appModule, applicationProvider));
    // This is also an EventBus, but from a separate unscoped binding. It feeds only the network
    // monitor; every other consumer here gets the scoped eventBusProvider.
    this.eventBusSecondProvider =
        SettingsDefaultProvider.create(builder.appModule);
    this.deviceScannerProvider =
        DoubleCheck.provider(DeviceRegistryProvider.create(builder.appModule));
    // Takes the service module plus eight providers, so all of them must be ready before this
    // line, including the service module that build defaults. The mini player presenter below
    // depends on this provider in turn.
    this.networkMonitorProvider =
        DoubleCheck.provider(ServiceProviderFactory2.create(builder.serviceModule, streamManagerProvider, providerFieldTwo, deviceRepositoryProvider, eventBusSecondProvider, eventBusProvider, streamTokensProvider, applicationProvider, deviceScannerProvider));
    // Unscoped: each get calls the service module factory again, although every presenter shares
    // the scoped bus and network monitor.
    this.sessionProvider =
        ServiceHelperFactory.create(builder.serviceModule, eventBusProvider, networkMonitorProvider);
    this.playbackControllerProvider =
        DoubleCheck.provider(AudioDatabaseProvider.create(builder.appModule));
    this.miniPlayerFragmentInjector =
        MiniPlayerFragmentMembersInjector.create(sessionProvider, playbackControllerProvider);
    this.applicationInjector =
        ApplicationMembersInjector.create(eventBusProvider, streamManagerProvider, streamTokensProvider);
    this.analyticsProvider =
        DoubleCheck.provider(BillingConfigProvider.create(builder.appModule));
    // The billing manager is built from the scoped billing config, and both are cached once per
    // component.
    this.analyticsHolderProvider =
        DoubleCheck.provider(BillingClientProvider.create(builder.appModule, analyticsProvider));
    this.preferencesProvider =
        DoubleCheck.provider(SharedPreferencesProvider.create(builder.appModule, applicationProvider));
  }

  /**
   * Each inject method fills the object's injectable members through its injector and returns the
   * same instance.
   */
  @Override
  public MediaPlayerService inject(MediaPlayerService context) {
    mediaPlayerServiceInjector.injectMembers(context);
    return context;
  }

  @Override
  public MiniPlayerFragment inject(MiniPlayerFragment context) {
    miniPlayerFragmentInjector.injectMembers(context);
    return context;
  }

  @Override
  public AllConnectApplication inject(AllConnectApplication context) {
    applicationInjector.injectMembers(context);
    return context;
  }

  /**
   * Getters only delegate to the providers. Repeated calls therefore return the cached instance
   * for scoped bindings, and ask the module again for the application.
   */
  @Override
  public AllConnectApplication getApplication() {
    return applicationProvider.get();
  }

  @Override
  public CastManager getStreamManager() {
    return streamManagerProvider.get();
  }

  @Override
  public MediaManager getDeviceRepository() {
    return deviceRepositoryProvider.get();
  }

  @Override
  public Map<StreamToken, StreamHandler> getStreamTokens() {
    return streamTokensProvider.get();
  }

  @Override
  public AudioDbClient getPlaybackController() {
    return playbackControllerProvider.get();
  }

  @Override
  public StreamManager getNetworkMonitor() {
    return networkMonitorProvider.get();
  }

  @Override
  public BillingManager getAnalytics() {
    return analyticsHolderProvider.get();
  }

  @Override
  public EventBus getEventBus() {
    return eventBusProvider.get();
  }

  @Override
  public LocalDevice getDeviceScanner() {
    return deviceScannerProvider.get();
  }

  @Override
  public SharedPreferences getPreferences() {
    return preferencesProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;
    private ServiceModule serviceModule;

    private Builder() {
    }

    /**
     * The app module has no default because it carries the application. The service module is
     * created here, and since the builder has no setter for it, it is always this default.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * A null module is rejected here at the setter, instead of surfacing later in build.
     */
    public Builder module(AppModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
