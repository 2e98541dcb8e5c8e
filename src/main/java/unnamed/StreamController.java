/*
 * Receives stream events: start and end with a StreamToken, position and duration as longs, track
 * and media changes, completion, and a stop.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface StreamController {

    void onStop2();

    void onPositionChanged(long time);

    void onDurationChanged(long duration);

    void onTrackSelected(PlaybackState state);

    void onStreamStart(StreamToken token);

    void onStreamEnd(StreamToken token);

    void onMediaChanged(final MediaInfo state);

    void onCompletion();
}
