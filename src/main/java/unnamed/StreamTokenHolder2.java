package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * The event that a stream's player is gone: the bus dispatches by class, so it is kept apart
 * from {@link StreamTokenHolder}.
 */
public class StreamTokenHolder2 {
    private final StreamToken streamToken;

    public StreamTokenHolder2(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
