/*
 * A Runnable that captures a ViewPager and passes it to DevicesActivity.nudgePager when run.
 * Instances come only from ofPager, because the constructor is private.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import com.selrirex.allconnect.android.view.activities.DevicesActivity;

public final class DevicesPagerRunnable implements Runnable {
    private final ViewPager pager;

    private DevicesPagerRunnable(ViewPager pager) {
        this.pager = pager;
    }

    public static Runnable ofPager(ViewPager pager) {
        return new DevicesPagerRunnable(pager);
    }

    @Override
    public void run() {
        DevicesActivity.nudgePager(pager);
    }
}
