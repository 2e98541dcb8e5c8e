/*
 * Declares the component that injects the change-device activity. Factory.create hands the string
 * id unchanged to a new ControllerModule, together with the parent AppComponent.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;

public interface ChangeDeviceComponent {

    ChangeDeviceActivity injectChangeDeviceActivity(ChangeDeviceActivity instance);

    final class Factory {

        public static ChangeDeviceComponent create(AppComponent appComponent, String addressSourceId) {
            return DaggerChangeDeviceComponent.builder()
                    .appComponent(appComponent)
                    .controllerModule(new ControllerModule(addressSourceId))
                    .build();
        }

    }

}
