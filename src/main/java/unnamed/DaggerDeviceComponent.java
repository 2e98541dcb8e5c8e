/*
 * Builds the device-screen graph as a child of an AppComponent and injects four targets: the mini
 * player fragment, the DMS selection dialog, the battery save fragment and the device activity.
 * Six bridges read the network monitor, event bus, playback controller, CastManager, application
 * and LocalDevice from the parent, rejecting null. The DeviceModule turns the CastManager into a
 * device store behind a scoped DmsManager for the dialog. It also combines CastManager and
 * LocalDevice into a device holder behind a scoped presenter for the activity. The mini player
 * presenter is unscoped, so each fragment injection asks its factory again.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import javax.inject.Provider;

public final class DaggerDeviceComponent implements DeviceComponent {
  private MembersInjector<MiniPlayerFragment> miniPlayerFragmentInjector;
  private Provider<TutorialCallback> deviceStoreProvider;
  private Provider<DmsManager> dmsManagerProvider;
  private MembersInjector<DmsSelectionDialog> dmsSelectionDialogInjector;
  private MembersInjector<BatterySaveModeFragment> batterySaveModeFragmentInjector;
  private Provider<SourceOptionsPresenter> devicePresenterProvider;
  private Provider<DeviceHolder> deviceServiceProvider;
  private MembersInjector<DeviceActivity> deviceActivityInjector;
  private Provider<CastManager> castManagerProvider;
  private Provider<AllConnectApplication> applicationProvider;
  private Provider<LocalDevice> localDeviceProvider;
  private Provider<StreamManager> streamManagerProvider;
  private Provider<EventBus> eventBusProvider;
  private Provider<MiniPlayerPresenter> miniPlayerPresenterProvider;
  private Provider<AudioDbClient> audioDbClientProvider;

  private DaggerDeviceComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Bindings taken from AppComponent fail fast when the parent returns null.
  private void initialize(final Builder builder) {
    // Assigned first because the mini player presenter below needs both this bridge and the event
    // bus bridge.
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
    // Does not reuse the parent's MiniPlayerPresenter binding. It makes its own unscoped one from
    // the same two parent objects, the event bus and the network monitor, and passes a no-op
    // members injector.
    this.miniPlayerPresenterProvider =
        MiniPlayerPresenterFactory.create(MembersInjectors.<MiniPlayerPresenter>noOp(), eventBusProvider, streamManagerProvider);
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
    // Fragments injected here receive this component's presenter and the parent's AudioDbClient;
    // the parent's own mini player injector is not used.
    this.miniPlayerFragmentInjector =
        MiniPlayerFragmentMembersInjector.create(miniPlayerPresenterProvider, audioDbClientProvider);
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
    // An unscoped device store built from the CastManager bridge and read only by the DmsManager
    // factory below.
    this.deviceStoreProvider =
        DeviceStoreProvider.create(builder.deviceModule, castManagerProvider);
    // Scoped, so every DMS selection dialog injected through one component shares the same
    // DmsManager.
    this.dmsManagerProvider =
        DoubleCheck.provider(DeviceRepositoryProvider.create(builder.deviceModule, deviceStoreProvider));
    this.dmsSelectionDialogInjector =
        DmsSelectionDialogInjector.create(dmsManagerProvider);
    // Battery save fragments get only the parent's event bus, through this component's own
    // injector.
    this.batterySaveModeFragmentInjector =
        BatterySaveModeFragmentMembersInjector.create(eventBusProvider);
    // Placed here because the device activity injector is the only consumer of the application
    // bridge, and it is assigned last.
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
    // A device holder built from the CastManager and LocalDevice bridges. It is unscoped but read
    // only by the scoped presenter factory below.
    this.deviceServiceProvider =
        DeviceProvider.create(
            builder.deviceModule, castManagerProvider, localDeviceProvider);
    // Scoped: each DeviceComponent keeps one SourceOptionsPresenter for every device activity it
    // injects.
    this.devicePresenterProvider =
        DoubleCheck.provider(
            DeviceControllerProvider.create(
                builder.deviceModule, deviceServiceProvider, streamManagerProvider, eventBusProvider));
    // Assigned last because it captures both the application bridge and the scoped presenter
    // provider.
    this.deviceActivityInjector =
        DeviceActivityInjector.create(applicationProvider, devicePresenterProvider);
  }

  /**
   * Each inject method runs its injector on the given object and returns the same instance.
   */
  @Override
  public MiniPlayerFragment inject(MiniPlayerFragment context) {
    miniPlayerFragmentInjector.injectMembers(context);
    return context;
  }

  @Override
  public DmsSelectionDialog inject(DmsSelectionDialog context) {
    dmsSelectionDialogInjector.injectMembers(context);
    return context;
  }

  @Override
  public BatterySaveModeFragment inject(BatterySaveModeFragment context) {
    batterySaveModeFragmentInjector.injectMembers(context);
    return context;
  }

  @Override
  public DeviceActivity inject(DeviceActivity context) {
    deviceActivityInjector.injectMembers(context);
    return context;
  }

  public static final class Builder {
    private DeviceModule deviceModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Neither the DeviceModule nor the parent has a default. Build checks the module first, then
     * the parent, and throws IllegalStateException naming whichever is missing.
     */
    public DeviceComponent build() {
      if (deviceModule == null) {
        throw new IllegalStateException(DeviceModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDeviceComponent(this);
    }

    public Builder deviceModule(DeviceModule deviceModule) {
      // A null module fails here at the setter, pointing at the caller instead of at build.
      this.deviceModule = Preconditions.checkNotNull(deviceModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
