/*
 * Holds the one registered implementation of Facebook media access. Callers create a
 * FacebookManager with a token, then pass that manager into each photo, video and album call, each
 * of which returns an rx Observable. getInstance triggers FacebookManager's class initialization
 * so its static code can register through setInstance, then reads the field again.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

public abstract class FacebookServiceHolder {

    private static volatile FacebookServiceHolder instance;

    /**
     * Returns null if no implementation is registered after the class-load attempt; a load failure
     * is only logged.
     */
    public  static FacebookServiceHolder getInstance() {
        FacebookServiceHolder localInstance = instance;
        if (localInstance == null) {
            try {
                //initialize FacebookManager class
                Class.forName(FacebookManager.class.getName(), true, FacebookManager.class.getClassLoader());

            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            localInstance = instance;
        }

        return localInstance;
    }

    /**
     * Registration is one-time; a second call throws IllegalStateException.
     */
    public static void setInstance(FacebookServiceHolder instance) {
        if (FacebookServiceHolder.instance != null) {
            throw new IllegalStateException();
        }

        FacebookServiceHolder.instance = instance;
    }

    public abstract FacebookManager createFacebookManager(String token);

    public abstract Observable<MediaInfo> getPhotos(FacebookManager manager, boolean cacheable);

    public abstract Observable<MediaInfo> getVideos(FacebookManager manager, boolean cacheable);

    public  abstract Observable<AlbumInfo> getAlbums(FacebookManager manager, boolean cacheable, boolean getPhotos);

    public abstract Observable<MediaInfo> getAlbumPhotos(FacebookManager manager, AlbumInfo album, boolean cacheable);

    public abstract void setAccessToken(FacebookManager manager, String token);
}
