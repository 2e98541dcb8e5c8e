/*
 * Checks that a playing song can be moved from one renderer to another through the app's screens.
 * The stream starts on the renderer that setUp connected. The player activity opens the
 * change-device screen from its menu, and a tap on the second renderer's row hands the same URI
 * over. The test then waits for the second renderer to play it and for the first to stop. The
 * second device set is built and shut down here; the first is left to tearDown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceActivity;
import com.selrirex.allconnect.android.view.activities.ChangeDeviceTest;
import com.selrirex.allconnect.android.view.activities.FullScreenPlayerActivity;

import java.nio.file.Files;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.upnp.UpnpDevicesStandIn;

/**
 * Change device (job 11) between renderers: a song playing on the first UPnP renderer stand-in is
 * moved, from the player's change-device screen, to a second renderer stand-in, which gets its URI
 * and plays it; the first is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererChangeDeviceTest extends RendererStreamBase {

    @Test
    public void songMovesFromOneRendererToTheOther() throws Exception {
        StreamToken token = streams.startStream(renderer.getAddress(), media(MediaType2.AUDIO, "song.mp3", "audio/mpeg"));
        awaitState(TransportState.PLAYING);
        // Recorded so the second renderer can be checked to receive the very URI the first one was
        // playing.
        String uri = devices.getRenderer().getUri();
        // Its own temporary directory and the " 2" argument give a second device set; its row is
        // matched through getRendererName().
        UpnpDevicesStandIn second = new UpnpDevicesStandIn(Files.createTempDirectory("second").toFile(), " 2");
        try {
            FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                    FullScreenPlayerActivity.createIntent(application, token, false)).setup().get();
            player.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_device));
            // The change-device screen is built from the intent the player activity started when
            // the menu item was selected.
            ChangeDeviceActivity activity = Robolectric.buildActivity(ChangeDeviceActivity.class,
                    shadowOf(player).getNextStartedActivity()).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.devices_list);
            await("second renderer listed", () -> ChangeDeviceTest.row(list, second.getRendererName()) != null);
            ChangeDeviceTest.tap(list, ChangeDeviceTest.row(list, second.getRendererName()));
            await("second renderer plays", () -> second.getRenderer().getState() == TransportState.PLAYING);
            assertEquals(uri, second.getRenderer().getUri());
            // awaitState watches the first renderer, so this waits for it to stop after the
            // hand-over.
            awaitState(TransportState.STOPPED);
        } finally {
            second.shutdown();
        }
    }
}
