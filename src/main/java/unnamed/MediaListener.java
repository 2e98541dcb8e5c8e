/*
 * Callback that takes either a MediaInfo result or an int error code.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Gets media info
 */
public interface MediaListener {
    void onMediaInfo(MediaInfo info);

    void onError(int error);
}
