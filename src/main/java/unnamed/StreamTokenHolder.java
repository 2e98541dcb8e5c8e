package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Immutable holder of one stream token.
 * Wrapper for a StreamToken.
 */
public class StreamTokenHolder {
    private final StreamToken streamToken;

    /**
     * The token is stored as given and never replaced.
     */
    public StreamTokenHolder(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
