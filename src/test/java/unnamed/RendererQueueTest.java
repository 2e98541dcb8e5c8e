/*
 * Starts a three-song queue on the connected renderer and steps through it with NextEvent and
 * PreviousEvent. After each step it checks that the app's queue position, the renderer's URI and
 * its PLAYING state agree, going 0, 1, 2 and back to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/**
 * Job 8 on a DLNA renderer: a queue of three songs plays in order on the renderer stand-in, and
 * next/previous move through it.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererQueueTest extends RendererStreamBase {

    @Test
    public void queueOfThreePlaysInOrderWithNextAndPrevious() throws Exception {
        final StreamToken token = streams.startQueue(renderer.getAddress(), Arrays.asList(
                media(MediaType2.AUDIO, "one.mp3", "audio/mpeg"), media(MediaType2.AUDIO, "two.mp3", "audio/mpeg"),
                media(MediaType2.AUDIO, "three.mp3", "audio/mpeg")));
        assertEquals(3, streams.getQueueSize(token));
        awaitPlaying(token, 0);
        EventBus controller = streams.getController(token);
        controller.post(new NextEvent(true));
        awaitPlaying(token, 1);
        controller.post(new NextEvent(true));
        awaitPlaying(token, 2);
        controller.post(new PreviousEvent(true));
        awaitPlaying(token, 1);
    }

    /**
     * The expected URL is computed once, from the item at that position in the app's sticky queue.
     * All three checks must hold together, so a moved position with the renderer still on the old
     * URI, or not yet playing, keeps the wait going.
     */
    private void awaitPlaying(final StreamToken token, final int position) throws Exception {
        final String url = MediaServer.getInstance().prepareUri(queue(token).getQueue().get(position));
        await("queue item " + position + " playing", new Callable<Boolean>() {
            public Boolean call() {
                return queue(token).getCurrentPosition() == position && url.equals(devices.getRenderer().getUri())
                        && devices.getRenderer().getState() == TransportState.PLAYING;
            }
        });
    }
}
