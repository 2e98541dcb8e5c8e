/*
 * MediaListener whose two methods do nothing, so subclasses override just the callbacks they care
 * about.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public abstract class MediaListenerAdapter implements MediaListener {

    @Override
    public void onMediaInfo(MediaInfo mediaInfo) {

    }

    @Override
    public void onError(int error) {

    }
}
