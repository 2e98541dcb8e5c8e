/*
 * Wraps a DeviceDiscovery listener so every discovery callback is re-posted to the Android main
 * thread through a Handler on the main Looper. The calling thread returns at once, and the
 * delegate runs later, in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class MainThreadDeviceListener implements DeviceDiscovery {
    private final DeviceDiscovery delegate;
    /**
     * Bound to the main looper at construction, so callbacks may arrive from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadDeviceListener(DeviceDiscovery delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDeviceAdded(final Device device) {
        handler.post(() -> delegate.onDeviceAdded(device));
    }

    @Override
    public void onDeviceRemoved(final Device device) {
        handler.post(() -> delegate.onDeviceRemoved(device));
    }

    @Override
    public void onDeviceUpdated(final Device device) {
        handler.post(() -> delegate.onDeviceUpdated(device));
    }

    @Override
    public void onDiscoveryStarted() {
        handler.post(delegate::onDiscoveryStarted);
    }

    @Override
    public void onDiscoveryStopped() {
        handler.post(delegate::onDiscoveryStopped);
    }
}
