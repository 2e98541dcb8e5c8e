/*
 * Starts, queues, seeks and moves media playback onto the local device or cast devices, keeping
 * one StreamHandler per StreamToken in the shared controllers map. Each start method resolves the
 * device and builds a token from the device and the media type. It then gets or creates the
 * handler for that token, loads or sets its queue, and calls seekStream to pick the queue position
 * to play. Handlers publish their queue and playback status as sticky events on their own
 * EventBus, which getQueueSize and switchDevice read back. switchDevice hands the queue and
 * position from one handler to another for a different device.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.annotation.NonNull;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class DefaultStreamManager implements StreamManager {

    private final CastManager deviceManager;
    private final StreamManager2 sessionStore;
    private final MediaManager contentManager;
    private final EventBus localController;
    /**
     * Declared as Device but filled with the injected LocalDevice; used whenever the id is
     * LOCAL_DEVICE_ID.
     */
    private final Device localDevice;
    /**
     * Registry of live handlers keyed by token; read without a lock, but getOrCreateController
     * writes it while holding the map's lock, and entries are only ever added in this class, never
     * removed.
     */
    private final Map<StreamToken, StreamHandler> controllers;
    private final Context context;
    /**
     * Gives the EventBus for each handler this class creates, while localController is passed to
     * all of them.
     */
    private final Provider<EventBus> controllerProvider;

    @Inject
    public DefaultStreamManager(CastManager deviceManager,
                                StreamManager2 sessionStore,
                                MediaManager contentManager,
                                Provider<EventBus> controllerProvider,
                                EventBus localController,
                                Map<StreamToken, StreamHandler> controllers,
                                Context context,
                                LocalDevice localDevice) {
        this.deviceManager = deviceManager;
        this.sessionStore = sessionStore;
        this.contentManager = contentManager;
        this.controllerProvider = controllerProvider;
        this.localController = localController;
        this.controllers = controllers;
        this.context = context;
        this.localDevice = localDevice;
    }

    /**
     * Loads the media into the handler for this device and media type, then seeks to the last
     * queue position, queue size minus one, at progress 0; with 3 entries after loading it seeks
     * to position 2.
     */
    @Override
    public StreamToken startStream(String deviceId, MediaInfo mediaInfo) throws AppException {
        StreamToken token = createController(deviceId, mediaInfo);
        if (token == null) return null;

        StreamHandler controller = controllers.get(token);
        if (controller != null) {
            seekStream(token, controller.getQueueSize() - 1, 0);
        }
        return token;
    }

    /**
     * Videos and images cannot be queued on the local device, so those throw before any handler is
     * touched; other types go through. After loading, it seeks to position 0 only when the queue
     * holds exactly one entry, so adding to a longer queue triggers no seek.
     */
    @Override
    public StreamToken queueMedia(String deviceId, MediaInfo mediaInfo) throws AppException, MessageException {
        MediaType2 contentType = mediaInfo.getMediaType();
        if ("LOCAL_DEVICE_ID".equals(deviceId) &&
                (MediaType2.VIDEO == contentType || MediaType2.IMAGE == contentType)) {
            // queueing videos or images on the local device is not supported
            String errMessage = context.getString(R.string.queue_local_not_supported);
            throw new MessageException(errMessage, R.string.queue_local_not_supported);
        }
        StreamToken token = createController(deviceId, mediaInfo);
        if (token == null) return null;

        StreamHandler controller = controllers.get(token);
        if (controller != null && controller.getQueueSize() == 1) {
            seekStream(token, 0, 0);
        }
        return token;
    }

    /**
     * An empty list fails with a MessageException; the local-device check looks only at the first
     * item's type, and that type also picks the token. The seek target is queue size minus list
     * size: if the handler then holds 5 entries and 3 were passed, playback starts at position 2,
     * and if it holds only the 3 passed it starts at 0.
     */
    @Override
    public StreamToken startQueue(@NonNull String deviceId, @NonNull List<MediaInfo> mediaList) throws AppException, MessageException {
        if (mediaList.isEmpty()) {
            String error = "adding empty list into playing queue";
            Logger.error(error);
            throw new MessageException(error, R.string.no_media_to_add);
        }

        MediaType2 contentType = mediaList.get(0).getMediaType();
        if ("LOCAL_DEVICE_ID".equals(deviceId) &&
                (MediaType2.VIDEO == contentType || MediaType2.IMAGE == contentType)) {
            // queueing videos or images on the local device is not supported
            String errMessage = context.getString(R.string.queue_local_not_supported);
            throw new MessageException(errMessage, R.string.queue_local_not_supported);
        }
        StreamToken token = createQueueController(deviceId, mediaList);
        StreamHandler controller = controllers.get(token);
        Logger.debug("queue size = %d", controller.getQueueSize());
        if (controller != null) {
            int queuePosition = controller.getQueueSize() - mediaList.size();
            Logger.debug("queuePosition= %d", queuePosition);
            seekStream(token, queuePosition, 0);
        }
        return token;
    }

    /**
     * Returns the handler's own EventBus, or null when no handler is registered for the token.
     */
    @Override
    public EventBus getController(@NonNull StreamToken token) {
        StreamHandler controller = controllers.get(token);
        return controller != null ? controller.getEventBus() : null;
    }

    /**
     * Reads the size from the sticky PlaybackQueue event on the handler's bus rather than from the
     * handler, so it is 0 both when no handler exists and when none has posted a queue yet.
     */
    @Override
    public int getQueueSize(StreamToken token) {
        EventBus component = getController(token);
        int size;

        if (component == null) {
            size = 0;
        } else {
            final PlaybackQueue playbackQueue = component.getStickyEvent(PlaybackQueue.class);
            size = playbackQueue == null ? 0 : playbackQueue.getQueue().size();
        }
        return size;
    }

    /**
     * True as soon as a handler is registered for the token, whatever its playback state.
     */
    @Override
    public boolean isStreaming(StreamToken token) {
        return controllers.containsKey(token);
    }

    /**
     * Does nothing for an unknown token. The device lookup serves only the debug log; the seek
     * goes straight to the handler whatever the connection state.
     */
    @Override
    public void seekStream(StreamToken token, int queuePosition, long progress) throws AppException {
        StreamHandler controller = controllers.get(token);
        if (controller == null) return;
        Device deviceInfo = deviceManager.getDevice(token.getDeviceId());
        if (deviceInfo != null) {
            Logger.debug("deviceInfo=%s is connected=%s", deviceInfo.getAddress(), deviceInfo.isConnected());
        }
        controller.seekTo(queuePosition, progress);
    }

    /**
     * Resolves the device, which throws for a remote id that is not connected, then gets or
     * creates the handler and loads the single item into it; because the token includes the item's
     * media type, an image and a video on one device can map to different handlers.
     */
    private StreamToken createController(String deviceId, MediaInfo contentInfo) throws AppException {
        Device targetDevice = resolveDevice(deviceId);
        StreamToken token = StreamToken.fromDevice(targetDevice, contentInfo.getMediaType());
        StreamHandler controller = getOrCreateController(token, targetDevice);
        Logger.debug("controller.getStreamToken()=%s", controller.getStreamToken());
        controller.load(contentInfo);
        return token;
    }

    /**
     * Same path as createController, but hands the whole list to setQueue, and only the first
     * item's type decides the token.
     */
    private StreamToken createQueueController(String deviceId, List<MediaInfo> mediaList) throws AppException {
        Device targetDevice = resolveDevice(deviceId);
        StreamToken token = StreamToken.fromDevice(targetDevice, mediaList.get(0).getMediaType());

        StreamHandler controller = getOrCreateController(token, targetDevice);
        controller.setQueue(mediaList);
        return token;
    }

    /**
     * Rejects a null or empty list with IllegalArgumentException. Unlike the other start methods,
     * the token is always built with the IMAGE type, whatever the list holds. The token holder is
     * posted sticky on the handler's bus before the queue is set and before the seek to qPosition.
     */
    @Override
    public StreamToken startQueueAt(String deviceId, List<MediaInfo> mediaList, int qPosition) throws AppException {
        if (mediaList == null || mediaList.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Device targetDevice = resolveDevice(deviceId);
        StreamToken token = StreamToken.fromDevice(targetDevice, MediaType2.IMAGE);

        StreamHandler controller = getOrCreateController(token, targetDevice);
        controller.getEventBus().postSticky(new StreamTokenHolder2(token));
        controller.setQueueAt(mediaList, qPosition);
        seekStream(token, qPosition, 0);
        return token;
    }

    /**
     * Needs an existing handler for the old token. Unlike resolveDevice, a remote target only has
     * to be known to the device manager, not connected. The new token keeps the old stream type
     * but uses the new device's address.
     */
    @Override
    public StreamToken switchDevice(StreamToken token, String deviceId) throws AppException, MessageException {
        StreamHandler oldController = controllers.get(token);
        if (oldController == null) {
            throw new MessageException("Old controller not found", R.string.controller_error);
        }
        Device newDevice;
        if (deviceId.equals("LOCAL_DEVICE_ID")) {
            newDevice = localDevice;
        } else {
            newDevice = deviceManager.getDevice(deviceId);
        }
        if (newDevice == null) {
            throw new MessageException("New device not found", R.string.device_not_found_error);
        }
        StreamToken newToken = StreamToken.create(newDevice.getAddress(), token.getStreamType());
        if (controllers.containsKey(newToken)) {
            // a controller for the new device already exists, hand over the queue state
            StreamHandler newController = controllers.get(newToken);
            final PlaybackQueue queueState = oldController.getQueueState();
            newController.restoreFrom(queueState);
        } else {
            // otherwise create a new controller based on the old one
            StreamHandler newController;
            // Reached only when no handler exists for the new token, so a switch to the local
            // device works only onto a local handler that is already registered.
            if (deviceId.equals("LOCAL_DEVICE_ID")) {
                throw new MessageException("Switching to local is not supported", R.string.switch_local_error);
            } else if (token.getStreamType() == StreamToken.StreamType.IMAGE) {
                // Image streams get a TimedPlayer and all other types a RemoteStreamPlayer, each
                // built from the old handler and given a bus from the provider.
                newController = new TimedPlayer(oldController, sessionStore, deviceManager, controllerProvider.get(), newDevice, newToken);
            } else {
                newController = new RemoteStreamPlayer(oldController, sessionStore, deviceManager, controllerProvider.get(), newDevice, newToken);
            }
            // Registered before init, the same order getOrCreateController uses.
            controllers.put(newToken, newController);
            newController.init();
        }

        // Resumes at the old handler's current position. With a sticky status the old progress is
        // kept, unless the state is STOPPED or ERROR, in which case no seek happens at all.
        // Without a status it seeks to progress 0.
        PlaybackStatus state = oldController.getEventBus().getStickyEvent(PlaybackStatus.class);
        if (state != null) {
            long progress = state.getProgress();
            PlaybackState playState = state.getPlayState();
            if (playState != PlaybackState.STOPPED && playState != PlaybackState.ERROR) {
                seekStream(newToken, oldController.getCurrentPosition(), progress);
            }
        } else {
            seekStream(newToken, oldController.getCurrentPosition(), 0);
        }
        // Runs after the seek; the old handler stays in the map under its old token.
        addResourceHolder(oldController);

        return newToken;
    }

    /**
     * Posts a sticky ResourceHolder that wraps the old handler's own bus onto that same bus.
     */
    private void addResourceHolder(StreamHandler oldController) {
        oldController.getEventBus().postSticky(new ResourceHolder(oldController.getEventBus()));
    }

    /**
     * LOCAL_DEVICE_ID maps to the injected local device; any other id must be among the currently
     * connected devices, or an AppException is thrown.
     */
    private Device resolveDevice(String deviceId) throws AppException {
        Device targetDevice;
        if ("LOCAL_DEVICE_ID".equals(deviceId)) {
            targetDevice = localDevice;
        } else {
            // fail if no connected device is found
            targetDevice = deviceManager.getConnectedDevices().get(deviceId);
            if (targetDevice == null) {
                Logger.debug("Unable to stream to device [%s]", deviceId);
                throw new AppException(String.format("Unable to stream to device [%s]", deviceId));
            }
        }
        return targetDevice;
    }

    /**
     * Checks the map, then checks again while holding the map's lock, so a caller that waited on
     * the lock finds the handler the first one built instead of building another. The handler
     * class follows from local versus remote and the IMAGE or OTHER stream type. Each handler gets
     * a bus from the provider plus the shared localController, and is stored before init runs.
     */
    protected StreamHandler getOrCreateController(StreamToken streamToken, Device targetDevice) {
        StreamHandler controller = controllers.get(streamToken);
        if (controller == null) {
            synchronized (controllers) {
                controller = controllers.get(streamToken);
                if (controller == null) {
                    EventBus eventBus = controllerProvider.get();
                    if (streamToken.getDeviceId().equals("LOCAL_DEVICE_ID")) {
                        if (streamToken.getStreamType() == StreamToken.StreamType.OTHER) {
                            controller = new LocalMediaPlayer(contentManager, eventBus, localController, targetDevice, streamToken, context);
                        } else if (streamToken.getStreamType() == StreamToken.StreamType.IMAGE){
                            controller = new LocalPhotoPlayer(sessionStore, deviceManager, eventBus, localController, targetDevice, streamToken, context);
                        }
                    } else if (streamToken.getStreamType() == StreamToken.StreamType.IMAGE) {
                        controller = new TimedPlayer(sessionStore, deviceManager, eventBus, localController, targetDevice, streamToken, context);
                    } else if (streamToken.getStreamType() == StreamToken.StreamType.OTHER) {
                        controller = new RemoteStreamPlayer(sessionStore, deviceManager, eventBus, localController, targetDevice, streamToken, context);
                    }
                    controllers.put(streamToken, controller);
                    controller.init();
                }
            }
        }
        return controller;
    }
}
