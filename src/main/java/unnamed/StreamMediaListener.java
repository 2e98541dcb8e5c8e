/*
 * Extends MediaView with stream callbacks: a received stream token, a session change carrying a
 * MessageException, and media started, prepared and stopped events.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface StreamMediaListener extends MediaView {

    void onStreamToken(StreamToken streamToken);

    void onSessionChanged(MessageException mediaException);

    void onMediaStarted(MediaInfo mediaInfo);

    void onMediaPrepared(MediaInfo mediaInfo);

    void onMediaStopped(MediaInfo mediaInfo);
}
