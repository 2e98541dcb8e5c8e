/*
 * Builds the change-device graph on top of an AppComponent. Five bridge providers pull the
 * application, CastManager, LocalDevice, network monitor and event bus from the parent and reject
 * null. The ControllerModule turns some of these into a scoped FileSystemBridge and then a scoped
 * DevicesPresenter, which is the only thing the change-device activity injector receives. Build
 * requires both the module and the parent, so a missing one fails before any provider is wired.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

import javax.inject.Provider;

public final class DaggerChangeDeviceComponent implements ChangeDeviceComponent {
  private MembersInjector<ChangeDeviceActivity> changeDeviceActivityInjector;
  private Provider<DevicesPresenter> devicesPresenterProvider;
  private Provider<CastManager> castManagerProvider;
  private Provider<FileSystemBridge> appSessionProvider;
  private Provider<AllConnectApplication> applicationProvider;
  private Provider<LocalDevice> localDeviceProvider;
  private Provider<StreamManager> streamManagerProvider;
  private Provider<EventBus> eventBusProvider;

  private DaggerChangeDeviceComponent(Builder builder) {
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
          // The reference is copied from the builder when the bridge is created, so later builder
          // changes never reach this component.
          private final AppComponent appComponent = builder.appComponent;

          public com.selrirex.allconnect.android.AllConnectApplication application() {
            // Calls the parent getter on every get with no caching of its own; a null result
            // throws with this message.
            return Preconditions.checkNotNull(
                appComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return application();
          }
        };
    this.castManagerProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public CastManager castManager() {
            // The parent's getStreamManager returns a CastManager, so this bridge feeds the
            // CastManager slots despite the getter name.
            return Preconditions.checkNotNull(
                appComponent.getStreamManager(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return castManager();
          }
        };
    this.localDeviceProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public LocalDevice localDevice() {
            // getDeviceScanner is the parent getter that yields the LocalDevice used by the
            // FileSystemBridge.
            return Preconditions.checkNotNull(
                appComponent.getDeviceScanner(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return localDevice();
          }
        };
    // Scoped, so everything built by this component sees one FileSystemBridge. It needs the application,
    // CastManager and LocalDevice bridges assigned above.
    this.appSessionProvider =
        DoubleCheck.provider(
            AppSessionProvider.create(
                builder.controllerModule, applicationProvider, castManagerProvider, localDeviceProvider));
    this.streamManagerProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public StreamManager streamManager() {
            // getNetworkMonitor is the parent getter that yields the StreamManager. The parent
            // scopes it, so this component shares the parent's instance.
            return Preconditions.checkNotNull(
                appComponent.getNetworkMonitor(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return streamManager();
          }
        };
    this.eventBusProvider =
        new unnamed.Factory() {
          private final AppComponent appComponent = builder.appComponent;

          public EventBus eventBus() {
            // The same fail-fast bridge, used for the parent's scoped event bus, which only the
            // presenter factory reads.
            return Preconditions.checkNotNull(
                appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
          }

          @Override
          public Object get() {
            return eventBus();
          }
        };
    // Scoped per component: each ChangeDeviceComponent gets its own presenter and its own
    // FileSystemBridge. Needs appSessionProvider and both bridges assigned first.
    this.devicesPresenterProvider =
        DoubleCheck.provider(
            AppControllerProvider.create(
                builder.controllerModule, appSessionProvider, streamManagerProvider, eventBusProvider));
    // Built last because it takes the scoped presenter provider. The activity receives nothing
    // else from this component.
    this.changeDeviceActivityInjector =
        ChangeDeviceActivityInjector.createChangeDeviceInjector(devicesPresenterProvider);
  }

  /**
   * Runs the injector on the activity and returns the same instance, so a caller can inject and
   * use it in one expression.
   */
  @Override
  public ChangeDeviceActivity injectChangeDeviceActivity(ChangeDeviceActivity context) {
    changeDeviceActivityInjector.injectMembers(context);
    return context;
  }

  public static final class Builder {
    private ControllerModule controllerModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * ControllerModule has no default here, since the only construction shown needs an id string.
     * Build checks the module first and then the parent, and throws for whichever is missing
     * first.
     */
    public ChangeDeviceComponent build() {
      if (controllerModule == null) {
        throw new IllegalStateException(
            ControllerModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerChangeDeviceComponent(this);
    }

    public Builder controllerModule(ControllerModule controllerModule) {
      // A null module fails at the setter, not in build.
      this.controllerModule = Preconditions.checkNotNull(controllerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null parent is likewise rejected immediately.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
