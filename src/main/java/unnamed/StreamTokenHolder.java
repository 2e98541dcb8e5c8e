package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Immutable holder of one stream token.
 */
public class StreamTokenHolder {
    private final StreamToken streamToken;

    public StreamTokenHolder(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
