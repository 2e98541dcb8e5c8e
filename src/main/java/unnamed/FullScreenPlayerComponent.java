/*
 * Defines injection for FullScreenPlayerActivity and the battery-save fragment. Its factory builds
 * a whole new DevicesComponent from the AppComponent, then asks it for the fullScreenPlayer child
 * with a StreamModule wrapping the given token.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

public interface FullScreenPlayerComponent extends BatterySaveModeFragment.FragmentInjector {

    // Field and method injection.
    FullScreenPlayerActivity injectFullScreenPlayerActivity(FullScreenPlayerActivity activity);

    final class Factory {

        public static FullScreenPlayerComponent create(AppComponent appComponent, StreamToken token) {
            return DaggerDevicesComponent.builder()
                    .appComponent(appComponent)
                    .build()
                    .fullScreenPlayer(new StreamModule(token));
        }
    }
}
