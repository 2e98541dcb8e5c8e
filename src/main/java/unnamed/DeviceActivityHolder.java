/*
 * Wraps a single DeviceActivity in a final field that only its private constructor sets.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DeviceActivity;

public final class DeviceActivityHolder {
    private final DeviceActivity activity;

    private DeviceActivityHolder(DeviceActivity activity) {
        this.activity = activity;
    }
}
