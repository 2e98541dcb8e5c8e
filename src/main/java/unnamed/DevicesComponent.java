/*
 * Declares the devices-screen injection surface. It injects DevicesActivity, inherits the
 * URL-dialog and battery-save fragment injectors, and opens two child components that take a
 * StreamModule or a TokenModule.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

public interface DevicesComponent extends UrlParsingDialog.UrlParsingDialogComponent, BatterySaveModeFragment.FragmentInjector {

    // Subcomponents.
    FullScreenPlayerComponent fullScreenPlayer(StreamModule streamModule);
    PhotoPlayerComponent photoPlayer(TokenModule tokenModule);

    // Field and method injection.
    DevicesActivity injectDevicesActivity(DevicesActivity activity);

    final class Factory {

        /**
         * Each call builds a new component from the given AppComponent and adds no module of its
         * own.
         */
        public static DevicesComponent create(AppComponent appComponent) {
            return DaggerDevicesComponent.builder()
                    .appComponent(appComponent)
                    .build();
        }
    }
}
