/*
 * Builds the browser-screen graph as a child of an AppComponent. The application, event bus and
 * network monitor come from the parent through small bridge providers, while the PlayerModule
 * supplies the stream service and the browser presenter. initialize wires these into injectors for
 * the battery save fragment, the URL parsing dialog and the browser activity, and each inject
 * method runs its injector on the given instance. The browser presenter is the only binding scoped
 * here, so every activity injected through one component shares it.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

import javax.inject.Provider;

public final class DaggerBrowserComponent implements BrowserComponent {
  private MembersInjector<BatterySaveModeFragment> batterySaveModeFragmentInjector;
  private MembersInjector<UrlParsingDialog> urlParsingDialogInjector;
  private Provider<BrowserPresenter> browserPresenterProvider;
  private MembersInjector<BrowserActivity> browserActivityInjector;
  private Provider<StreamService2> streamService2Provider;
  private Provider<StreamService> streamServiceProvider;
  private Provider<AllConnectApplication> applicationProvider;
  private Provider<StreamManager> streamManagerProvider;
  private Provider<EventBus> eventBusProvider;

  private DaggerBrowserComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Bindings taken from AppComponent fail fast when the parent returns null.
  private void initialize(final Builder builder) {
    this.applicationProvider =
        new unnamed.Factory() {
          // The parent is captured once when the bridge is made. The bridge calls the parent
          // getter on every get, so it sees whatever caching the parent applies.
          private final AppComponent appComponent = builder.appComponent;

          public com.selrirex.allconnect.android.AllConnectApplication application() {
            // A null from the parent throws here with this message instead of being injected.
            return Preconditions.checkNotNull(
                appComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return application();
          }
        };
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
    this.batterySaveModeFragmentInjector =
        BatterySaveModeFragmentMembersInjector.create(eventBusProvider);
    // A no-op members injector is passed, so the factory only constructs from the application
    // bridge. The provider is unscoped, so each dialog injection goes back to the factory.
    this.streamService2Provider =
        PresenterFactory.create(MembersInjectors.<StreamService2>noOp(), applicationProvider);
    this.urlParsingDialogInjector =
        UrlParsingDialogInjector.create(streamService2Provider);
    // Unscoped, taken from the player module, and read only by the presenter factory below.
    this.streamServiceProvider =
        StreamSourceProvider.create(builder.playerModule);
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
    // Needs the stream service, event bus and network monitor bridges assigned above. DoubleCheck
    // keeps one presenter for this component.
    this.browserPresenterProvider =
        DoubleCheck.provider(
            StreamPresenterProvider.create(
                builder.playerModule, streamServiceProvider, eventBusProvider, streamManagerProvider));
    // Assigned last because it captures the scoped presenter provider as well as the application
    // bridge.
    this.browserActivityInjector =
        BrowserActivityInjector.create(applicationProvider, browserPresenterProvider);
  }

  /**
   * Each inject method runs the matching injector on the given object and returns that same
   * object.
   */
  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment context) {
    batterySaveModeFragmentInjector.injectMembers(context);
    return context;
  }

  @Override
  public UrlParsingDialog inject(UrlParsingDialog context) {
    urlParsingDialogInjector.injectMembers(context);
    return context;
  }

  @Override
  public BrowserActivity injectBrowserActivity(BrowserActivity context) {
    browserActivityInjector.injectMembers(context);
    return context;
  }

  public static final class Builder {
    private PlayerModule playerModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * The player module is optional and defaults here. The parent is required, because all three
     * bridges read from it.
     */
    public BrowserComponent build() {
      if (playerModule == null) {
        this.playerModule = new PlayerModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBrowserComponent(this);
    }

    public Builder playerModule(PlayerModule playerModule) {
      this.playerModule = Preconditions.checkNotNull(playerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null parent is rejected at the setter, before build can check for it.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
