/*
 * Builds the devices-screen graph as a child of an AppComponent, and is also the outer class of
 * two player subcomponents. initialize bridges eight parent objects (application, event bus,
 * CastManager, LocalDevice, stream tokens, preferences, network monitor and playback controller).
 * It uses AllConnectModule for a scoped StreamService2, DeviceManager and DevicesPresenter2. The
 * subcomponents are inner classes that read these provider fields directly, so their presenters
 * share this component's DeviceManager and bridges. That is why the network monitor and playback
 * controller bridges are wired even though nothing in initialize reads them.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerDevicesComponent implements DevicesComponent {
  private Provider<CastManager> castManagerProvider;
  private Provider<StreamManager> streamManagerProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<DeviceManager> discoveryControllerProvider;
  private Provider<AudioDbClient> audioDbClientProvider;
  private Provider<EventBus> eventBusProvider;
  private Provider<Map<StreamToken, StreamHandler>> streamTokensProvider;
  private Provider<StreamService2> streamService2Provider;
  private MembersInjector<UrlParsingDialog> urlParsingDialogInjector;
  private Provider<DevicesPresenter2> devicesPresenter2Provider;
  private Provider<AllConnectApplication> applicationProvider;
  private Provider<LocalDevice> localDeviceProvider;
  private MembersInjector<BatterySaveModeFragment> batterySaveModeFragmentInjector;
  private MembersInjector<DevicesActivity> devicesActivityInjector;

  private DaggerDevicesComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Bindings taken from AppComponent fail fast when the parent returns null.
  private void initialize(final Builder builder) {
    // Assigned first, since the StreamService2 factory, the DeviceManager, the presenter and the
    // activity injector all read it.
    this.applicationProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public com.selrirex.allconnect.android.AllConnectApplication application() {
            return Preconditions.checkNotNull(
                appComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return application();
          }
        };
    // Scoped, so every URL parsing dialog injected through this component shares one
    // StreamService2 built from the application.
    this.streamService2Provider =
        DoubleCheck.provider(ServiceProviderFactory.create(builder.allConnectModule, applicationProvider));
    this.urlParsingDialogInjector =
        UrlParsingDialogInjector.create(streamService2Provider);
    // The event bus bridge must exist before the battery save injector and the presenter factory
    // that capture it.
    this.eventBusProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public EventBus eventBus() {
            return Preconditions.checkNotNull(
                appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return eventBus();
          }
        };
    // Battery save fragments injected here and in both subcomponents use this one injector, so
    // they all get the parent's event bus.
    this.batterySaveModeFragmentInjector =
        BatterySaveModeFragmentMembersInjector.create(eventBusProvider);
    this.castManagerProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public CastManager castManager() {
            return Preconditions.checkNotNull(
                appComponent.getStreamManager(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return castManager();
          }
        };
    // The LocalDevice bridge is read only by the DeviceManager factory below.
    this.localDeviceProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public LocalDevice localDevice() {
            return Preconditions.checkNotNull(
                appComponent.getDeviceScanner(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return localDevice();
          }
        };
    // Scoped and shared with both player subcomponents, so every presenter built there uses this
    // one DeviceManager.
    this.discoveryControllerProvider =
        DoubleCheck.provider(
            SourceProviderFactory.create(
                builder.allConnectModule, applicationProvider, castManagerProvider, localDeviceProvider));
    // Bridges the parent's scoped stream token map, which the parent also hands to its application
    // and service injectors.
    this.streamTokensProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          // Returns whatever map the parent gives, with no caching here; a null map throws.
          public Map<com.selrirex.allconnect.android.data.StreamToken, StreamHandler> streamTokens() {
            return Preconditions.checkNotNull(
                appComponent.getStreamTokens(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return streamTokens();
          }
        };
    // The scoped presenter for the devices activity, built from the shared DeviceManager, the
    // token map, the event bus and the application.
    this.devicesPresenter2Provider =
        DoubleCheck.provider(
            ControllerProviderFactory.create(
                builder.allConnectModule, discoveryControllerProvider, streamTokensProvider, eventBusProvider, applicationProvider));
    // Read by the devices activity injector and by the full screen player subcomponent.
    this.sharedPreferencesProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public SharedPreferences sharedPreferences() {
            return Preconditions.checkNotNull(
                appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return sharedPreferences();
          }
        };
    // Needs the presenter, application and preferences providers, so it is assigned only after the
    // preferences bridge.
    this.devicesActivityInjector =
        DevicesActivityInjector.createDevicesActivityInjector(devicesPresenter2Provider, applicationProvider, sharedPreferencesProvider);
    // Nothing in this method uses this field; both subcomponents read it when created. It is
    // always set by then, because initialize runs in the constructor before any factory method can
    // be called.
    this.streamManagerProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public StreamManager streamManager() {
            return Preconditions.checkNotNull(
                appComponent.getNetworkMonitor(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return streamManager();
          }
        };
    // Read only by the full screen player subcomponent's activity injector.
    this.audioDbClientProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public AudioDbClient audioDbClient() {
            return Preconditions.checkNotNull(
                appComponent.getPlaybackController(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return audioDbClient();
          }
        };
  }

  @Override
  public DevicesActivity injectDevicesActivity(DevicesActivity context) {
    devicesActivityInjector.injectMembers(context);
    return context;
  }

  @Override
  public UrlParsingDialog inject(UrlParsingDialog context) {
    urlParsingDialogInjector.injectMembers(context);
    return context;
  }

  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment context) {
    batterySaveModeFragmentInjector.injectMembers(context);
    return context;
  }

  /**
   * Each call creates a new subcomponent, so presenters scoped inside it last only as long as that
   * instance. The DeviceManager and the bridges come from this outer component.
   */
  @Override
  public FullScreenPlayerComponent fullScreenPlayer(StreamModule module) {
    return new FullScreenPlayerSubcomponent(module);
  }

  @Override
  public PhotoPlayerComponent photoPlayer(TokenModule module) {
    // Like fullScreenPlayer, each call gives a new subcomponent with its own scoped presenter.
    return new PhotoPlayerSubcomponent(module);
  }

  public static final class Builder {
    private AllConnectModule allConnectModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * AllConnectModule defaults here, and the builder has no setter for it, so it is always this
     * default; only the parent is required.
     */
    public DevicesComponent build() {
      if (allConnectModule == null) {
        this.allConnectModule = new AllConnectModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDevicesComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * A non-static inner class, so it can read the outer component's provider fields; each instance
   * keeps its own scoped presenter.
   */
  final class FullScreenPlayerSubcomponent implements FullScreenPlayerComponent {
    private Provider<FullScreenPlayerPresenter> fullScreenPlayerPresenterProvider;
    private MembersInjector<FullScreenPlayerActivity> fullScreenPlayerActivityInjector;
    private final StreamModule streamModule;

    private FullScreenPlayerSubcomponent(StreamModule streamModule) {
      // A null module throws here before any provider is wired.
      this.streamModule = Preconditions.checkNotNull(streamModule);
      initialize();
    }

    private void initialize() {
      // Scoped per subcomponent instance, built from the given StreamModule and the outer
      // DeviceManager, network monitor and event bus.
      this.fullScreenPlayerPresenterProvider =
          DoubleCheck.provider(StreamSyncFactory.create(streamModule, discoveryControllerProvider, streamManagerProvider, eventBusProvider));
      // Takes preferences, the presenter, the application and the playback controller; every one
      // except the presenter comes from the outer component.
      this.fullScreenPlayerActivityInjector =
          FullScreenPlayerActivityInjector.create(sharedPreferencesProvider, fullScreenPlayerPresenterProvider, applicationProvider, audioDbClientProvider);
    }

    @Override
    public FullScreenPlayerActivity injectFullScreenPlayerActivity(FullScreenPlayerActivity context) {
      fullScreenPlayerActivityInjector.injectMembers(context);
      return context;
    }

    /**
     * Reuses the outer component's battery save injector rather than building its own.
     */
    @Override
    public BatterySaveModeFragment inject(BatterySaveModeFragment context) {
      batterySaveModeFragmentInjector.injectMembers(context);
      return context;
    }
  }

  /**
   * An inner class like the full screen one, scoped per instance, with a TokenModule in place of
   * the StreamModule.
   */
  final class PhotoPlayerSubcomponent implements PhotoPlayerComponent {
    private Provider<StreamPlayerPresenter> streamPlayerPresenterProvider;
    private MembersInjector<PhotoPlayerActivity> photoPlayerActivityInjector;
    private final TokenModule tokenModule;

    private PhotoPlayerSubcomponent(TokenModule tokenModule) {
      this.tokenModule = Preconditions.checkNotNull(tokenModule);
      initialize();
    }

    private void initialize() {
      // A scoped presenter from the TokenModule and the outer DeviceManager, event bus and network
      // monitor. The event bus comes before the network monitor here, the reverse of the full
      // screen factory's order.
      this.streamPlayerPresenterProvider =
          DoubleCheck.provider(TokenModuleFactory.create(tokenModule, discoveryControllerProvider, eventBusProvider, streamManagerProvider));
      this.photoPlayerActivityInjector =
          PhotoPlayerActivityInjector.create(applicationProvider, streamPlayerPresenterProvider);
    }

    /**
     * Runs the photo player injector on the activity and returns the same instance.
     */
    @Override
    public PhotoPlayerActivity injectPhotoPlayerActivity(PhotoPlayerActivity context) {
      photoPlayerActivityInjector.injectMembers(context);
      return context;
    }

    @Override
    public BatterySaveModeFragment inject(BatterySaveModeFragment context) {
      batterySaveModeFragmentInjector.injectMembers(context);
      return context;
    }
  }
}
