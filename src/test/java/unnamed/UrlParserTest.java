/*
 * Passes three texts to StreamService2.parseUrl with one listener that logs a fixed tag per
 * callback, then detaches the parser and checks the logged tags and their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shared-link parser (UrlParser): text that holds no YouTube, Vimeo or TED link is reported
 * as not a video at once, and a YouTube playlist link as unsupported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlParserTest {

    @Test
    public void reportsLinksThatAreNoVideo() {
        final List<String> events = new ArrayList<>();
        // Each callback logs a fixed tag: onConnecting logs failed and onDisconnected logs
        // playlist, while the other two tags must not appear.
        ConnectionListener view = new ConnectionListener() {
            @Override
            public void onConnecting() {
                events.add("failed");
            }

            @Override
            public void onDeviceSelected(String deviceId) {
                events.add("parsing");
            }

            @Override
            public void onMediaChanged(MediaInfo info) {
                events.add("media");
            }

            @Override
            public void onDisconnected() {
                events.add("playlist");
            }
        };
        StreamService2 parser = new StreamService2(null);
        parser.parseUrl("look at this: http://example.com/page.html", view, "Test");
        parser.parseUrl("no link at all", view, "Test");
        parser.parseUrl("https://www.youtube.com/playlist?list=PL123", view, "Test");
        parser.detach();
        // The list is read right after detach, so all three callbacks must have run by then. The
        // first two texts each give onConnecting and the playlist link gives onDisconnected; any
        // extra callback breaks the match.
        assertEquals("[failed, failed, playlist]", events.toString());
    }
}
