/*
 * Contract for starting, queueing, seeking and moving playback of media on a device, with each
 * stream identified by a StreamToken; DefaultStreamManager implements it with one handler per
 * token.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface StreamManager {

    StreamToken startStream(String deviceId, MediaInfo mediaInfo) throws AppException;

    StreamToken startQueue(String deviceId, List<MediaInfo> mediaListInfo) throws AppException, MessageException;

    StreamToken startQueueAt(String deviceId, List<MediaInfo> mediaListInfo, int qPosition) throws AppException;

    /**
     * DefaultStreamManager returns the token built for the new device, and throws MessageException
     * when the old handler or the new device is missing.
     */
    @Nullable
    StreamToken switchDevice(StreamToken token, String deviceId) throws AppException, MessageException;

    void seekStream(StreamToken token, int queuePosition, long progress) throws AppException;

    EventBus getController(@NonNull StreamToken token);

    int getQueueSize(StreamToken token);

    StreamToken queueMedia(String deviceId, MediaInfo mediaInfo) throws AppException, MessageException;

    boolean isStreaming(StreamToken streamToken);
}
