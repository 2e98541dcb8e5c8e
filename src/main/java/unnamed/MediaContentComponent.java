/*
 * Declares the media-library injection surface. It injects the plain and Facebook media content
 * activities, plus every fragment and pager injector it extends. Two factory routes build it
 * through the same library builder, each with a MediaModule and a DeviceModule. They differ only
 * in the source type and in the Facebook token handed to MediaModule.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;

public interface MediaContentComponent extends MainPagerAdapter2.PagerInjector,
        AlbumFragment.AlbumFragmentComponent, ArtistsFragment.ArtistsFragmentComponent,
        BatterySaveModeFragment.FragmentInjector, MiniPlayerFragment.MiniPlayerInjector,
        PhotoFragment.PhotoFragmentComponent, PlaylistsFragment.PlaylistsFragmentComponent,
        SearchListFragment.FragmentInjector, SongsListFragment.Injector,
        TimelineFragment.Injector, VideoFragment.FragmentInjector {

    // Field and method injection.
    FacebookMediaContentActivity injectFacebookMediaContentActivity(FacebookMediaContentActivity activity);

    MediaContentActivity injectMediaContentActivity(MediaContentActivity activity);

    final class Factory {

        /**
         * mountId becomes the DeviceModule's deviceId. A value equal to LOCAL_DEVICE_ID, ignoring
         * case, makes provideDevice pick LocalDevice2; any other id gives a SingleDeviceHolder.
         */
        static public MediaContentComponent createLocalComponent(AppComponent appComponent, String mountId, MediaType2 mediaType2) {
            return DaggerLibraryComponent.builder()
                    .mediaModule(new MediaModule(mediaType2, SourceType.LOCAL))
                    .deviceModule(new DeviceModule(mountId))
                    .appComponent(appComponent)
                    .build();
        }

        /**
         * Uses the three-argument MediaModule constructor with SourceType.FACEBOOK; mountId still
         * drives the device choice in DeviceModule, as in the local route.
         */
        static public MediaContentComponent createFacebookComponent(AppComponent appComponent, String mountId, MediaType2 mediaType2, String facebookToken) {
            return DaggerLibraryComponent.builder()
                    .mediaModule(new MediaModule(mediaType2, SourceType.FACEBOOK, facebookToken))
                    .deviceModule(new DeviceModule(mountId))
                    .appComponent(appComponent)
                    .build();
        }
    }
}
