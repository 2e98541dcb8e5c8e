/*
 * Drives the device-screen, full-screen player and mini player presenters against dynamic proxies
 * that record each call, so every test reads back what a presenter asked of its views and holders.
 * Recorder keeps call names and argument arrays in two parallel lists and answers from a per-name
 * map, and fake wraps an interface in a proxy backed by a Recorder. In the player tests,
 * controller events flow through real EventBus instances returned by the stream manager's
 * getController answer. EventBus delivers on the posting thread, so each post is checked right
 * after it returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The presenters behind the device screen and the full-screen player, against recording views:
 * the device screen gets one source button per supported media type and each button opens its
 * source; the full-screen player shows the queue, the current item and the status, and a swipe
 * posts the removal on the stream's controller bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceScreenPresentersTest {

    /** Records every call as "name" with its arguments and answers with fixed values or defaults. */
    static final class Recorder implements InvocationHandler {
        /**
         * Parallel to args: the name at index i belongs to the argument array at index i. Object
         * methods handled below never enter either list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the raw argument array of each call; a proxy passes null here for a method with no
         * parameters.
         */
        final List<Object[]> args = new ArrayList<>();
        /**
         * Fixed answers keyed by method name alone, so all overloads of one name share one answer.
         */
        final Map<String, Object> answers = new HashMap<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) {
            String name = method.getName();
            // equals, hashCode and toString are answered by identity and kept out of the log, so a
            // proxy can be compared, hashed or printed without adding calls.
            if (name.equals("equals")) {
                return proxy == a[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("toString")) {
                return "Recorder";
            }
            calls.add(name);
            args.add(a);
            // A stored answer wins even when it is null, since the key is checked rather than the
            // value.
            if (answers.containsKey(name)) {
                return answers.get(name);
            }
            // Defaults exist only for boolean, int and long; a method returning any other
            // primitive type needs an entry in answers, because the proxy cannot turn a null into
            // a primitive return.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            }
            if (type == int.class) {
                return 0;
            }
            if (type == long.class) {
                return 0L;
            }
            return null;
        }

        /**
         * Returns the arguments of the latest call with that name, or null if it never happened;
         * the tests index straight into the result, so a missing call ends the test with a
         * NullPointerException.
         */
        Object[] argsOf(String name) {
            int i = calls.lastIndexOf(name);
            return i < 0 ? null : args.get(i);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Recorder recorder) {
        // Proxy only accepts interface types; the proxy is defined in that interface's own class
        // loader. One Recorder may back several proxies.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, recorder);
    }

    @Test
    public void deviceScreenShowsOneButtonPerSourceAndEachOpensItsSource() {
        Recorder holderCalls = new Recorder();
        // The device supports audio, video and images, so showOptions must produce the full set of
        // source buttons.
        holderCalls.answers.put("getDeviceTypes", EnumSet.of(MediaType2.AUDIO, MediaType2.VIDEO, MediaType2.IMAGE));
        holderCalls.answers.put("getDeviceId", "192.168.1.20");
        holderCalls.answers.put("getDeviceIcon", DeviceType.DLNA);
        holderCalls.answers.put("isDeviceConnected", true);
        DeviceHolder holder = fake(DeviceHolder.class, holderCalls);
        StreamManager streams = fake(StreamManager.class, new Recorder());

        Recorder viewCalls = new Recorder();
        ControlsView view = fake(ControlsView.class, viewCalls);

        SourceOptionsPresenter presenter = new SourceOptionsPresenter(holder, streams, new EventBus());
        presenter.attach(view, "DeviceActivity");
        assertTrue(holderCalls.calls.contains("addListener"));
        // The DLNA icon answer must reach the view as the matching drawable already during attach.
        assertEquals(R.drawable.device_type_dlna, viewCalls.argsOf("setIcon")[0]);

        presenter.showOptions();
        List<Integer> labels = new ArrayList<>();
        List<View.OnClickListener> listeners = new ArrayList<>();
        // Each addButton call carries the label resource at index 1 and its click listener at
        // index 2; the loop keeps both in call order so their indexes line up.
        for (int i = 0; i < viewCalls.calls.size(); i++) {
            if (viewCalls.calls.get(i).equals("addButton")) {
                labels.add((Integer) viewCalls.args.get(i)[1]);
                listeners.add((View.OnClickListener) viewCalls.args.get(i)[2]);
            }
        }
        // Seven buttons in this order; disconnect sits at index 4, which the source loop below
        // skips.
        assertEquals(Arrays.asList(R.string.servers, R.string.music, R.string.photos, R.string.videos,
                R.string.disconnect, R.string.online, R.string.browser), labels);

        // servers, music, photos, videos, online, browser
        int[] buttons = {0, 1, 2, 3, 5, 6};
        String[] opened = {"showPlayButton", "showPauseButton", "showNextButton", "showPrevButton",
                "showRewindButton", "showForwardButton"};
        // Only the last view call is checked, so each click must end with that call; for example
        // buttons[4] is 5, the online button, which must end with showRewindButton.
        for (int i = 0; i < buttons.length; i++) {
            listeners.get(buttons[i]).onClick(null);
            assertEquals(opened[i], viewCalls.calls.get(viewCalls.calls.size() - 1));
        }

        // Disconnect tells the view first, then releases the device.
        listeners.get(4).onClick(null);
        assertTrue(viewCalls.calls.contains("onShow"));
        assertTrue(holderCalls.calls.contains("disconnectDevice"));

        // Detaching must also stop the holder's connection.
        presenter.detach();
        assertTrue(holderCalls.calls.contains("stopConnection"));
    }

    @Test
    public void deviceWithoutImagesGetsNoPhotosButton() {
        Recorder holderCalls = new Recorder();
        // With audio alone the photos, videos and online buttons all disappear, while servers,
        // music, disconnect and browser stay in that order.
        holderCalls.answers.put("getDeviceTypes", EnumSet.of(MediaType2.AUDIO));
        holderCalls.answers.put("getDeviceId", "192.168.1.21");
        DeviceHolder holder = fake(DeviceHolder.class, holderCalls);
        Recorder viewCalls = new Recorder();
        SourceOptionsPresenter presenter = new SourceOptionsPresenter(holder,
                fake(StreamManager.class, new Recorder()), new EventBus());
        presenter.attach(fake(ControlsView.class, viewCalls), "DeviceActivity");
        presenter.showOptions();

        List<Integer> labels = new ArrayList<>();
        for (int i = 0; i < viewCalls.calls.size(); i++) {
            if (viewCalls.calls.get(i).equals("addButton")) {
                labels.add((Integer) viewCalls.args.get(i)[1]);
            }
        }
        assertEquals(Arrays.asList(R.string.servers, R.string.music, R.string.disconnect,
                R.string.browser), labels);
    }

    /** Receives what the player posts on the stream's controller bus. */
    public static final class ControllerEvents {
        final List<Object> events = new ArrayList<>();

        /**
         * EventBus finds these handlers by the public onEvent name and the parameter type;
         * delivery runs on the posting thread, so events land in the list in post order before
         * post returns.
         */
        public void onEvent(QueueSwipeEvent event) {
            events.add(event);
        }

        public void onEvent(PlayEvent event) {
            events.add(event);
        }

        public void onEvent(PauseEvent event) {
            events.add(event);
        }

        public void onEvent(NextEvent event) {
            events.add(event);
        }

        public void onEvent(ResourceHolder event) {
            events.add(event);
        }
    }

    @Test
    public void fullScreenPlayerShowsQueueAndStatusAndRemovesSwipedItems() {
        Recorder deviceCalls = new Recorder();
        // findDevice answers a connected DLNA device for any address the presenter asks about.
        deviceCalls.answers.put("isConnected", true);
        deviceCalls.answers.put("getAddress", "192.168.1.20");
        deviceCalls.answers.put("getType", DeviceType.DLNA);
        Device device = fake(Device.class, deviceCalls);
        Recorder managerCalls = new Recorder();
        managerCalls.answers.put("findDevice", device);
        DeviceManager deviceManager = fake(DeviceManager.class, managerCalls);

        EventBus controller = new EventBus();
        Recorder streamCalls = new Recorder();
        // The presenter reaches the controller bus through getController; the queue size answer of
        // 2 matches the queue posted below.
        streamCalls.answers.put("getController", controller);
        streamCalls.answers.put("getQueueSize", 2);
        StreamManager streams = fake(StreamManager.class, streamCalls);

        StreamToken token = StreamToken.create("192.168.1.20", StreamToken.StreamType.OTHER);
        FullScreenPlayerPresenter presenter = new FullScreenPlayerPresenter(deviceManager, streams,
                new EventBus(), token);
        Recorder viewCalls = new Recorder();
        presenter.attach(fake(QueueListener.class, viewCalls), "FullScreenPlayerActivity");

        MediaInfo first = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL,
                "file:///music/a.mp3", "audio/mpeg").withTitle("A").build();
        MediaInfo second = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL,
                "file:///music/b.mp3", "audio/mpeg").withTitle("B").build();
        PlaybackQueue queue = new PlaybackQueue();
        queue.setQueue(Arrays.asList(first, second));
        queue.setCurrentPosition(1);
        // The sticky post is delivered synchronously to the attached presenter, so the view calls
        // below are recorded by the time it returns; current position 1 selects the second item.
        controller.postSticky(queue);

        assertEquals(Arrays.asList(first, second), viewCalls.argsOf("onQueueLoaded")[0]);
        assertEquals(second, viewCalls.argsOf("onItemSelected")[0]);
        assertEquals(1, viewCalls.argsOf("onItemSelected")[1]);
        assertEquals(false, viewCalls.argsOf("onShuffleChanged")[0]);

        // Argument trace: 1500 ms reaches onPositionChanged, 60000 ms onDurationChanged, 40
        // onRepeatChanged and PLAYING onTrackSelected.
        controller.postSticky(new PlaybackStatus(0, 1500L, 60000L, 40, PlaybackState.PLAYING, false));
        assertEquals(PlaybackState.PLAYING, viewCalls.argsOf("onTrackSelected")[0]);
        assertEquals(60000L, viewCalls.argsOf("onDurationChanged")[0]);
        assertEquals(1500L, viewCalls.argsOf("onPositionChanged")[0]);
        assertEquals(40, viewCalls.argsOf("onRepeatChanged")[0]);

        ControllerEvents received = new ControllerEvents();
        // Registered with plain register after the sticky posts, so it only gets what is posted
        // from here on.
        controller.register(received);
        presenter.queueItemSwiped(0);
        // With the status PLAYING, playPause must post a PauseEvent; a count of exactly two shows
        // that nothing else was posted.
        presenter.playPause();
        assertEquals(2, received.events.size());
        assertEquals(0, ((QueueSwipeEvent) received.events.get(0)).getPosition());
        assertTrue(received.events.get(1) instanceof PauseEvent);

        presenter.detach();
        // After detach the presenter is no longer subscribed to the controller bus.
        assertTrue(!controller.isRegistered(presenter));
    }

    @Test
    public void miniPlayerShowsCurrentItemAndControlsTheStream() {
        EventBus appBus = new EventBus();
        EventBus controller = new EventBus();
        Recorder streamCalls = new Recorder();
        streamCalls.answers.put("getController", controller);
        // The mini player takes the app bus directly and reaches the controller through the stream
        // manager's getController answer.
        MiniPlayerPresenter presenter = new MiniPlayerPresenter(appBus, fake(StreamManager.class, streamCalls));
        Recorder viewCalls = new Recorder();
        StreamToken token = StreamToken.create("192.168.1.20", StreamToken.StreamType.OTHER);
        presenter.bind(fake(StreamController.class, viewCalls), token, "DeviceActivity");

        MediaInfo song = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL,
                "file:///music/a.mp3", "audio/mpeg").withTitle("A").build();
        PlaybackQueue queue = new PlaybackQueue();
        queue.setQueue(Arrays.asList(song));
        queue.setCurrentPosition(0);
        // The single item at position 0 is what onMediaChanged must receive.
        controller.postSticky(queue);
        assertEquals(song, viewCalls.argsOf("onMediaChanged")[0]);

        controller.postSticky(new PlaybackStatus(0, 0L, 1000L, 50, PlaybackState.PLAYING, false));
        assertEquals(PlaybackState.PLAYING, viewCalls.argsOf("onTrackSelected")[0]);

        ControllerEvents received = new ControllerEvents();
        controller.register(received);
        // The status is PLAYING, so togglePlayback must post a pause; playNext then posts a
        // NextEvent and close a ResourceHolder, in that order.
        presenter.togglePlayback();
        presenter.playNext();
        presenter.close();
        assertEquals(3, received.events.size());
        assertTrue(received.events.get(0) instanceof PauseEvent);
        assertTrue(received.events.get(1) instanceof NextEvent);
        assertTrue(received.events.get(2) instanceof ResourceHolder);

        // Opening the player hands the token to the host, which starts FullScreenPlayerActivity.
        presenter.openPlayer();
        assertEquals(token, viewCalls.argsOf("onStreamEnd")[0]);

        // A DeviceRemovedEvent for this token on the app bus must make the view's onCompletion
        // run.
        appBus.post(new DeviceRemovedEvent(token));
        assertTrue(viewCalls.calls.contains("onCompletion"));
        presenter.detach();
    }
}
