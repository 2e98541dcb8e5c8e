/*
 * Declares the browser-screen component, which injects the browser activity, the URL parsing
 * dialog and the battery save fragment. Its Factory needs the AppComponent so that parent objects
 * can be reached. It passes a fresh PlayerModule, although the builder would create one if none
 * were given.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

public interface BrowserComponent extends UrlParsingDialog.UrlParsingDialogComponent, BatterySaveModeFragment.FragmentInjector {

    BrowserActivity injectBrowserActivity(BrowserActivity instance);

    final class Factory {

        public static BrowserComponent create(AppComponent appComponent) {
            return DaggerBrowserComponent.builder()
                    .playerModule(new PlayerModule())
                    .appComponent(appComponent)
                    .build();
        }

    }

}
