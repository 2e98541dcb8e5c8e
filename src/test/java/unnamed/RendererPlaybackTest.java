/*
 * Sends a photo, a song and a video in turn to the connected renderer. For each one it waits until
 * the renderer holds the URI MediaServer prepared and is playing, and until all 5000 bytes written
 * by media() can be fetched from that URI. The last token, the video's, is then driven through its
 * controller EventBus: pause, seek and volume, play, and finally stop. Each step is checked both
 * on the renderer and in the app's sticky PlaybackQueue or PlaybackStatus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/**
 * Job 8 on a DLNA renderer: a photo, a song and a video from the phone are sent through the app's
 * StreamManager to the UPnP renderer stand-in, which fetches each from MediaServer and plays it;
 * the screens' commands reach it and the app shows its state.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererPlaybackTest extends RendererStreamBase {

    @Test
    public void videoSongAndPhotoPlayFromMediaServerAndControlsReachTheRenderer() throws Exception {
        StreamToken token = null;
        for (MediaInfo item : Arrays.asList(media(MediaType2.IMAGE, "photo.jpg", "image/jpeg"),
                media(MediaType2.AUDIO, "song.mp3", "audio/mpeg"), media(MediaType2.VIDEO, "clip.mp4", "video/mp4"))) {
            // Prepared before startStream so the wait below can compare the renderer's URI with
            // it.
            final String url = MediaServer.getInstance().prepareUri(item);
            token = streams.startStream(renderer.getAddress(), item);
            await(item.getTitle() + " sent", new Callable<Boolean>() {
                public Boolean call() { return url.equals(devices.getRenderer().getUri()); }
            });
            awaitState(TransportState.PLAYING);
            assertEquals(item.getTitle(), 5000, fetchedBytes());
            // The queue's PLAYING state is awaited only for songs and videos; an image is checked
            // on the renderer alone.
            if (item.getMediaType() != MediaType2.IMAGE) {
                awaitQueueState(token, PlaybackState.PLAYING);
            }
        }
        final EventBus controller = streams.getController(token);

        controller.post(new PauseEvent());
        awaitState(TransportState.PAUSED_PLAYBACK);
        awaitQueueState(token, PlaybackState.PAUSED);

        // 120000 ms lies inside the 600000 ms duration media() gives songs and videos. The
        // position is asserted only once the volume has been seen, since SeekEvent was posted
        // before VolumeEvent.
        controller.post(new SeekEvent(120000));
        controller.post(new VolumeEvent(30));
        await("volume 30 on the renderer", new Callable<Boolean>() {
            public Boolean call() { return devices.getVolume().getLevel() == 30; }
        });
        assertTrue(devices.getRenderer().getPositionMs() >= 120000);

        controller.post(new PlayEvent());
        awaitState(TransportState.PLAYING);
        awaitQueueState(token, PlaybackState.PLAYING);
        await("app shows volume 30 and the position", new Callable<Boolean>() {
            public Boolean call() {
                PlaybackStatus status = controller.getStickyEvent(PlaybackStatus.class);
                return status.getVolume() == 30 && status.getProgress() >= 120000;
            }
        });

        // Posting a StreamTokenHolder2 for the token is what ends the stream here: both the
        // renderer and the app's queue must reach STOPPED.
        controller.post(new StreamTokenHolder2(token));
        awaitState(TransportState.STOPPED);
        awaitQueueState(token, PlaybackState.STOPPED);
    }
}
