/*
 * Declares injection for LocalVideoPlayerActivity alone; its factory needs only an AppComponent
 * and adds no module.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public interface LocalVideoPlayerComponent2 {

    // Field and method injection.
    LocalVideoPlayerActivity injectLocalVideoPlayerActivity(LocalVideoPlayerActivity activity);

    final class Factory {

        public static LocalVideoPlayerComponent2 create(AppComponent appComponent) {
            // Each create() call builds a new component.
            return DaggerLocalVideoPlayerComponent.builder()
                    .appComponent(appComponent)
                    .build();
        }
    }
}
