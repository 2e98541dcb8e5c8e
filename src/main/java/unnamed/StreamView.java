/*
 * Extends MediaView with stream progress in percent, stream readiness for a StreamToken, and a
 * request to show media details.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface StreamView extends MediaView {

    void onStreamProgress(final StreamToken token, int percent);

    void onStreamReady(final StreamToken token);

    void showMediaDetails(final MediaInfo media);
}
