package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Posted before a slideshow starts on a stream.
 */
public class SlideshowStartEvent extends PlaybackEvent {
    private final StreamToken streamToken;

    public SlideshowStartEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
