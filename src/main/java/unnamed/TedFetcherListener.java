/*
 * Callbacks through which a TED fetch reports either the built media item or a failure.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface TedFetcherListener {
    void onMediaFound(MediaInfo media);
    void onFetchFailed();
}
