/*
 * Defines the file-browser injection surface for FileBrowserActivity and its browser and search
 * fragments. The two factory routes differ only in the StorageModule they supply: a DMS source
 * with a device id and a start path, or a Dropbox source with an auth token.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

public interface FileBrowserComponent2 extends FileBrowserFragment.FragmentInjector, SearchListFragment.FragmentInjector {

    // Field and method injection.
    FileBrowserActivity injectFileBrowserActivity(FileBrowserActivity activity);

    final class Factory {

        // Builds the DMS File Browser component.
        public static FileBrowserComponent2 createDmsComponent(AppComponent appComponent, String deviceId, String initialPath) {
            // The AppComponent goes both into StorageModule and to the builder, so the module
            // receives it directly as well as through the component.
            return DaggerFileBrowserComponent.builder()
                    .storageModule(new StorageModule(SourceType.DMS, deviceId, initialPath, appComponent))
                    .appComponent(appComponent)
                    .build();
        }

        // Builds the Dropbox File Browser component.
        public static FileBrowserComponent2 createDropboxComponent(AppComponent appComponent, String authToken) {
            // Uses the shorter StorageModule constructor, with the auth token in place of a device
            // id and no initial path.
            return DaggerFileBrowserComponent.builder()
                    .storageModule(new StorageModule(SourceType.DROPBOX, authToken, appComponent))
                    .appComponent(appComponent)
                    .build();
        }
    }
}
