/*
 * Builds device-scoped objects keyed on the deviceId fixed at construction: the holder, its
 * presenter, a DiscoveryController2 typed as TutorialCallback, and a DmsManager that wraps one.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class DeviceModule {

    private final String deviceId;

    public DeviceModule(String deviceId) {
        this.deviceId = deviceId;
    }

    DeviceHolder provideDevice(CastManager mediaRouter, LocalDevice sessionsStore) {
        // The match ignores case, so "local_device_id" yields a LocalDevice2 over the LocalDevice.
        // Any other id, null included, yields a SingleDeviceHolder bound to the CastManager and
        // that id.
        return "LOCAL_DEVICE_ID".equalsIgnoreCase(deviceId) ?
                new LocalDevice2(sessionsStore) : new SingleDeviceHolder(mediaRouter, deviceId);
    }

    SourceOptionsPresenter provideDeviceController(DeviceHolder deviceController, StreamManager eventBus, EventBus settings) {
        return new SourceOptionsPresenter(deviceController, eventBus, settings);
    }

    TutorialCallback provideDeviceStore(CastManager mediaRouter) {
        return new DiscoveryController2(mediaRouter);
    }

    DmsManager provideDeviceRepository(TutorialCallback repoSource) {
        return new DmsManager(repoSource);
    }
}
