/*
 * Declares injection for TutorialActivity. Its factory wraps the chosen tutorial type in a new
 * WorkModule and builds the component with the AppComponent, so each call yields a component for
 * that one type.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.TutorialActivity;

public interface TutorialComponent2 {

    // Field and method injection.
    TutorialActivity injectTutorialActivity(TutorialActivity activity);

    final class Factory {

        // Builds the TutorialActivity component.
        public static TutorialComponent2 create(AppComponent appComponent, TutorialResources.TutorialType tutorialType) {
            return DaggerTutorialComponent.builder()
                    .workModule(new WorkModule(tutorialType))
                    .appComponent(appComponent)
                    .build();
        }
    }
}
