/*
 * Forwards device found, item loaded and status callbacks to a delegate on the Android main
 * thread, and stops listening once the target device reports a status change.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class TargetDeviceListener implements DeviceFoundListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceFoundListener delegate;
    private final Device targetDevice;
    private final CastManager deviceManager;

    public TargetDeviceListener(DeviceFoundListener delegate,
                                CastManager deviceManager,
                                Device targetDevice) {
        this.deviceManager = deviceManager;
        this.delegate = delegate;
        this.targetDevice = targetDevice;
    }

    @Override
    public void onDeviceFound(Device device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDeviceFound(device);
            }
        });
    }

    @Override
    public void onItemLoaded(Device device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onItemLoaded(device);
            }
        });
    }

    @Override
    public void onStatusChanged(final Device device, int status) {
        // Unregisters at once on the calling thread, before posting, when the status is for the
        // target device. Statuses for other devices leave it registered, and the triggering status
        // is still delivered to the delegate.
        if (device.equals(targetDevice)) {
            deviceManager.removeMediaListener(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onStatusChanged(device, status);
            }
        });
    }
}
