package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Posted on the application bus when the player of a stream has been removed, for example after
 * its device went away or the stream was released.
 */
public class DeviceRemovedEvent {
    private final StreamToken streamToken;

    public DeviceRemovedEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
