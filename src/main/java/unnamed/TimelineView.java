/*
 * Extends MediaView with timeline calls: show a TimelineInfo with its media list, and report a
 * ready StreamToken, a loaded timeline, a changed position and errors.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface TimelineView extends MediaView {

    void showTimeline(TimelineInfo timeline, List<MediaInfo> mediaInfo);

    void onTimelineTokenReady(StreamToken token);

    void onTimelineLoaded(final TimelineInfo timeline);

    void onTimelinePositionChanged(int position);

    void onError(final MessageException e);
}
