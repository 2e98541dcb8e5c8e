/*
 * Defines injection for PhotoPlayerActivity and the battery-save fragment. Its factory builds a
 * fresh DevicesComponent from the AppComponent and opens the photoPlayer child with a TokenModule
 * holding the token.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

public interface PhotoPlayerComponent extends BatterySaveModeFragment.FragmentInjector {

    // Field and method injection.
    PhotoPlayerActivity injectPhotoPlayerActivity(PhotoPlayerActivity activity);

    final class Factory {

        public static PhotoPlayerComponent create(AppComponent appComponent, StreamToken token) {
            return DaggerDevicesComponent.builder()
                    .appComponent(appComponent)
                    .build()
                    .photoPlayer(new TokenModule(token));
        }
    }
}
