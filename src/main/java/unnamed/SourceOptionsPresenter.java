/*
 * Builds the option buttons for the connected device, routes their clicks to view calls, and wraps
 * StreamManager calls for that device. showOptions reads the device's media types from
 * deviceSession and adds buttons in a fixed order, leaving out media buttons the device does not
 * support. Three buttons use anonymous listeners; the others use the small listener classes, which
 * call back into the package-private on*Click methods. ensureSourcesLoaded and disconnect inspect
 * the per-type stream controllers to decide whether to end the session or notify the local
 * controllers.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SourceOptionsPresenter extends DeviceActivityPresenter<ControlsView> {

    private final StreamManager streamManager;

    @Inject
    public SourceOptionsPresenter(DeviceHolder device, StreamManager streamManager, EventBus eventBus) {
        super(device, eventBus);

        this.streamManager = streamManager;
    }

    @Override
    protected void onAttach(ControlsView view) {
        super.onAttach(view);
        // The title icon comes from the session's device icon type via ImageHelper, and is skipped
        // when no view is attached.
        showTitle(deviceSession.getDeviceIcon());
    }

    @Override
    public void onDetach(ControlsView view) {
        super.onDetach(view);
    }

    public void showOptions() {
        // A session without media types is treated as lost, so disconnect runs and no buttons are
        // added.
        if (deviceSession.getDeviceTypes() == null) {
            disconnect();
            
        } else {
            // Buttons follow a fixed order: sources, music, photos, videos, disconnect, cloud,
            // browser. Example: a remote device that supports only AUDIO gets sources, music,
            // disconnect and browser.
            addSourcesOption();

            if (deviceSession.getDeviceTypes().contains(MediaType2.AUDIO)) {
                addMusicOption();
            }

            if (deviceSession.getDeviceTypes().contains(MediaType2.IMAGE)) {
                addPhotosOption();
            }

            if (deviceSession.getDeviceTypes().contains(MediaType2.VIDEO)) {
                addVideosOption();
            }

            addDisconnectOption();

            // The cloud button needs VIDEO support and comes after disconnect.
            if (deviceSession.getDeviceTypes().contains(MediaType2.VIDEO)) {
                addCloudOption();
            }

            // Only devices other than the local one get the browser option.
            if (!"LOCAL_DEVICE_ID".equals(deviceSession.getDeviceId())) {
                addBrowserOption();
            }
        }
    }

    private void showTitle(DeviceType type) {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            @DrawableRes int iconId = ImageHelper.getServiceIconRes(type);
            view.setIcon(iconId);
        }
    }

    /**
     * Buttons are added only while a view is attached. Calling showOptions without a view adds
     * nothing, and calling it twice passes each button to addButton again.
     */
    private void addOption(@DrawableRes int id, @StringRes int stringId, View.OnClickListener listener) {
        ControlsView view = (ControlsView) getView();
        if(view != null) {
            view.addButton(id, stringId, listener);
        }
    }

    private void addSourcesOption() {
        addOption(R.drawable.selecteddev_sources, R.string.servers, SourcesClickListener.create(this));
    }

    final void onSourcesClick(View v) {
        openSources();
    }

    private void addMusicOption() {
        addOption(R.drawable.selecteddev_audio, R.string.music, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusic();
            }
        });
    }

    private void addPhotosOption() {
        addOption(R.drawable.selecteddev_photo, R.string.photos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotos();
            }
        });
    }

    private void addVideosOption() {
        addOption(R.drawable.selecteddev_video, R.string.videos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideos();
            }
        });
    }

    private void addBrowserOption() {
        addOption(R.drawable.selecteddev_browser, R.string.browser, BrowserClickListener.create(this));
    }

    /**
     * The listener classes call these package-private methods; the clicked view is not used.
     */
    final void onBrowserClick(View v) {
        openBrowser();
    }

    final void onCloudClick(View v) {
        openCloud();
    }

    private void addCloudOption() {
        addOption(R.drawable.selecteddev_cloud, R.string.online, CloudClickListener.create(this));
    }

    private void addDisconnectOption() {
        addOption(R.drawable.selecteddev_disconnect, R.string.disconnect, DisconnectClickListener.create(this));
    }

    final void onDisconnectClick(View v) {
        disconnect();
    }

    /**
     * Each open method maps one option to a view call: sources to showPlayButton, browser to
     * showForwardButton, cloud to showRewindButton, music to showPauseButton, videos to
     * showPrevButton, photos to showNextButton. Each does nothing without a view.
     */
    private void openSources() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showPlayButton();
        }
    }

    private void openBrowser() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showForwardButton();
        }
    }

    private void openCloud() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showRewindButton();
        }
    }

    private void openMusic() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showPauseButton();
        }
    }

    private void openVideos() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showPrevButton();
        }
    }

    private void openPhotos() {
        ControlsView view = (ControlsView) getView();
        if (view != null) {
            view.showNextButton();
        }
    }

    /**
     * Starts playback of mediaInfo on the session's device right away.
     */
    public StreamToken getStreamToken(MediaInfo mediaInfo) throws AppException {
        return streamManager.startStream(deviceSession.getDeviceId(), mediaInfo);
    }

    /**
     * Adds mediaInfo to the device's queue instead of starting it right away.
     */
    public StreamToken getStreamTokenOrThrow(MediaInfo mediaInfo) throws AppException, MessageException {
        return streamManager.queueMedia(deviceSession.getDeviceId(), mediaInfo);
    }

    public int countStreams(@NonNull StreamToken token) {
        return streamManager.getQueueSize(token);
    }

    /**
     * Builds the token from this device and the media's type without asking StreamManager whether
     * a stream exists.
     */
    public StreamToken createToken(MediaInfo mediaInfo) {
        return StreamToken.fromDeviceId(deviceSession.getDeviceId(), mediaInfo.getMediaType());
    }

    public void ensureSourcesLoaded() {
        // Builds one token per media type; types for which fromDeviceId returns null are skipped.
        List<StreamToken> tokens = new ArrayList<>();
        for (MediaType2 type : MediaType2.values()) {
            String deviceId = deviceSession.getDeviceId();
            if (StreamToken.fromDeviceId(deviceId, type) != null) {
                tokens.add(StreamToken.fromDeviceId(deviceId, type));
            }
        }

        // The session is disconnected when no type has a controller, or when the first non-empty
        // queue found is stopped with no next item.
        if (!hasAnyToken(tokens) || !hasPlayingQueue(tokens)) {
            deviceSession.disconnectDevice();
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();

        // If no device icon is left after the parent disconnect, each existing local-device
        // controller receives a ResourceHolder wrapping that controller.
        if(deviceSession.getDeviceIcon() == null) {
            MediaType2[] values = MediaType2.values();
            for (MediaType2 type : values) {
                StreamToken token = StreamToken.fromDeviceId("LOCAL_DEVICE_ID", type);
                EventBus controller = streamManager.getController(token);
                if (controller != null) {
                    controller.post(new ResourceHolder(controller));
                }
            }
        }
    }

    private boolean hasPlayingQueue(List<StreamToken> tokens) {
        boolean empty = false;
        for (StreamToken token : tokens) {
            EventBus controller = streamManager.getController(token);
            if (controller == null) {
                continue;
            }

            // The queue is read from the controller bus's sticky PlaybackQueue event. Controllers
            // that lack one, or whose queue is empty, are passed over.
            PlaybackQueue queue = controller.getStickyEvent(PlaybackQueue.class);
            if (queue != null && !queue.getQueue().isEmpty()) {
                // The first non-empty queue decides the result. It counts as playing if
                // getNextPosition(false) finds another item or its state is not STOPPED. Example:
                // a STOPPED queue at its last item (next -1) gives false.
                empty = queue.getNextPosition(false) != -1 || PlaybackState.STOPPED != queue.getState();
                break;
            }
        }

        return empty;
    }

    private boolean hasAnyToken(List<StreamToken> tokens) {
        boolean empty = false;
        for (StreamToken token : tokens) {
            // Returns true as soon as any token has a controller; an empty list gives false.
            if(streamManager.getController(token) != null) {
                empty = true;
                break;
            }
        }

        return empty;
    }

}
