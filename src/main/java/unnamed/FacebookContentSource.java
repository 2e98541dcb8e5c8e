/*
 * Implements FacebookServiceHolder over FacebookManager: createFacebookManager builds a new
 * manager on each call, and every other method acts on the manager passed in, forwarding the token
 * or query flags and returning the manager's Observables unchanged.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

public final class FacebookContentSource extends FacebookServiceHolder {
    // create a new service session
    @Override
    public FacebookManager createFacebookManager(String username) {
        // No manager is shared between calls, even for the same username. A run points the Graph
        // API at a stand-in on this machine with -Dfacebook.graph.url=http://127.0.0.1:PORT.
        String graphUrl = System.getProperty("facebook.graph.url");
        // A missing or empty facebook.graph.url system property selects the username-only
        // constructor; any other value is passed to the manager as its Graph API URL.
        return graphUrl == null || graphUrl.isEmpty()
                ? new FacebookManager(username)
                : new FacebookManager(username, graphUrl);
    }

    @Override
    public void setAccessToken(FacebookManager browser, String token) {
        browser.setAccessToken(token);
    }

    @Override
    public Observable<MediaInfo> getPhotos(FacebookManager browser, boolean refresh) {
        // Photos come from the manager's getPhotos2 method.
        return browser.getPhotos2(refresh);
    }

    @Override
    public Observable<MediaInfo> getVideos(FacebookManager browser, boolean refresh) {
        return browser.getVideos(refresh);
    }

    @Override
    public Observable<AlbumInfo> getAlbums(FacebookManager browser, boolean refresh, boolean withCount) {
        return browser.getAlbums(refresh, withCount);
    }

    @Override
    public Observable<MediaInfo> getAlbumPhotos(FacebookManager browser, AlbumInfo album, boolean withCount) {
        // There is no refresh flag here; withCount passes through.
        return browser.getAlbumPhotos(album, withCount);
    }
}
