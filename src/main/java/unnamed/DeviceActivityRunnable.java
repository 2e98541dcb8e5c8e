/*
 * A Runnable that, when run, hands its captured DeviceActivity to the activity's static
 * runScheduledTask. ofDeviceActivity is the only way to build one, since the constructor is
 * private.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DeviceActivity;

public final class DeviceActivityRunnable implements Runnable {
    private final DeviceActivity activity;

    private DeviceActivityRunnable(DeviceActivity activity) {
        this.activity = activity;
    }

    public static Runnable ofDeviceActivity(DeviceActivity activity) {
        return new DeviceActivityRunnable(activity);
    }

    @Override
    public void run() {
        DeviceActivity.runScheduledTask(activity);
    }
}
