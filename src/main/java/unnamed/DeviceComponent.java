/*
 * Defines the dependency graph for one device, keyed by its MAC address and layered on the
 * app-wide graph; it injects the device activity and, through the extended injector interfaces, a
 * dialog and two fragments.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

public interface DeviceComponent extends DmsSelectionDialog.DialogInjector, BatterySaveModeFragment.FragmentInjector,
        MiniPlayerFragment.MiniPlayerInjector {

    DeviceActivity inject(DeviceActivity activity);

    final class Factory {

        /**
         * Each call builds a new graph; mac goes only into DeviceModule.
         */
        public static DeviceComponent create(AppComponent component, String mac) {
            return DaggerDeviceComponent.builder()
                    .deviceModule(new DeviceModule(mac))
                    .appComponent(component)
                    .build();
        }
    }
}
