/*
 * Tracks the active stream controllers and an index from device address to the controllers that
 * use that device, and passes playback commands on to PlaybackFactory2. createStream first
 * detaches each target device from controllers already using it, then has PlaybackFactory2 build
 * the new controller and records it under each device address. destroyStream undoes that
 * recording. The singleton registers itself with CastManager as a listener when it is built. A
 * progress callback for an indexed device detaches that device as if a video were starting. The
 * MediaSource2 values that createStream returns are cast back to StreamController2 by every other
 * call.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreamManager2 implements MediaEventListener {
    private static StreamManager2 instance;

    /**
     * Every controller created by createStream that destroyStream has not yet removed.
     */
    private Set<StreamController2> streams = new HashSet<>();
    /**
     * Keyed by Device.getAddress(). Each list holds the controllers currently using that device,
     * and an address whose list becomes empty is removed.
     */
    private Map<String, List<StreamController2>> controllersByDevice = new HashMap<>();

    private StreamManager2() {
        try {
            // A ContextRuntimeException from CastManager is rethrown with INVALID_ARGUMENTS and a
            // message saying the device manager must be set up first.
            CastManager.getInstance().addDeviceListener(this);
        } catch (ContextRuntimeException e) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "DeviceManager needs to be initialized before StreamManager");
        }
    }

    public static StreamManager2 getInstance() {
        if (instance == null) {
            instance = new StreamManager2();
        }
        return instance;
    }

    /**
     * Example: with devices A and B, each is first detached from earlier controllers by the
     * detachDevice rules, then the new controller is appended to the lists for A and B. A list is
     * created for an address that has none. pos is passed to createSession unchanged.
     */
    public MediaSource2 createStream(MediaInfo mediaItem, AudioEventListener eventListener, List<Device> deviceList, long pos) {
        for (Device device : deviceList) {
            detachDevice(device, mediaItem.getMediaType());
        }

        StreamController2 streamController2;
        streamController2 = PlaybackFactory2.getInstance().createSession(mediaItem, deviceList, eventListener, pos);
        streams.add(streamController2);
        for (Device device : deviceList) {
            List<StreamController2> streamSessionList = controllersByDevice.get(device.getAddress());
            if (streamSessionList == null) {
                streamSessionList = new ArrayList<>();
            }
            streamSessionList.add(streamController2);
            // The put is needed because a newly created list is not yet in the map.
            controllersByDevice.put(device.getAddress(), streamSessionList);

        }
        return streamController2;
    }

    public void loadMedia(MediaSource2 stream, MediaInfo mediaItem) throws ContextException {
        if (stream == null || !stream.isValid() || mediaItem == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        StreamController2 streamSession = (StreamController2) stream;
        PlaybackFactory2.getInstance().setMediaInfo(streamSession, mediaItem);
    }

    /**
     * Tells the controller that playback stopped, releases it, unmutes it, then removes it from
     * the list of each device that PlaybackFactory2.getQueue reports for it. Each of those devices
     * is expected to still have a list in controllersByDevice.
     */
    public void destroyStream(MediaSource2 streamId) {
        StreamController2 controller = (StreamController2) streamId;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        ((StreamController2) streamId).onPlaybackStopped(streamId, null);
        PlaybackFactory2.getInstance().release(controller);
        streams.remove(streamId);
        PlaybackFactory2.getInstance().setMuted(controller, false);
        List<Device> queue = PlaybackFactory2.getInstance().getQueue(controller);
        for (Device device : queue) {
            List<StreamController2> controllers = controllersByDevice.get(device.getAddress());
            // List.remove(Object) removes only the first matching entry.
            controllers.remove(streamId);
            Logger.debug("Controllers size: " + controllers.size());
            if (controllers.isEmpty()) {
                controllersByDevice.remove(device.getAddress());
            } else {
                controllersByDevice.put(device.getAddress(), controllers);
            }
        }
    }

    /**
     * Acts only if the device's address is indexed. For AirPlay, an IMAGE controller is handed to
     * setMedia and dropped unless the new type is AUDIO, an AUDIO controller unless the new type
     * is IMAGE, and any other controller always. An image stream and an audio stream can therefore
     * share one AirPlay device: an IMAGE stream is kept when AUDIO is requested and dropped when
     * VIDEO is requested. For the other listed types every controller is handed off and the
     * address is removed.
     */
    private void detachDevice(Device device, MediaType2 type) {
        if (hasController(device.getAddress())) {
            switch (device.getType()) {
                case AIRPLAY:
                    Logger.debug("Removing airplay device from controller");
                    List<StreamController2> controllers = controllersByDevice.get(device.getAddress());
                    // Iterator.remove allows entries to be removed during the iteration without a
                    // ConcurrentModificationException.
                    for (Iterator<StreamController2> it = controllers.iterator(); it.hasNext(); ) {
                        StreamController2 controller = it.next();
                        if (controller != null && controller.getMediaInfo().getMediaType().equals(MediaType2.IMAGE)) {
                            if (type != MediaType2.AUDIO) {
                                PlaybackFactory2.getInstance().setMedia(controller, device);
                                it.remove();
                            }
                        } else if (controller != null && controller.getMediaInfo().getMediaType().equals(MediaType2.AUDIO)) {
                            if (type != MediaType2.IMAGE) {
                                PlaybackFactory2.getInstance().setMedia(controller, device);
                                it.remove();
                            }
                        } else if (controller != null) {
                            Logger.debug("Removing from old controller");
                            PlaybackFactory2.getInstance().setMedia(controller, device);
                            it.remove();
                        }
                    }
                    if (controllers.isEmpty()) {
                        controllersByDevice.remove(device.getAddress());
                    } else {
                        controllersByDevice.put(device.getAddress(), controllers);
                    }
                    break;
                case DLNA:
                case CHROMECAST:
                case FIRETV:
                case ALLCONNECT_RECEIVER:
                case ROKU:
                    Logger.debug("Removing device " + device.getDeviceName() + " from StreamController");
                    if (controllersByDevice.get(device.getAddress()) != null) {
                        for (StreamController2 controller : controllersByDevice.get(device.getAddress())) {
                            PlaybackFactory2.getInstance().setMedia(controller, device);
                        }
                    }
                    controllersByDevice.remove(device.getAddress());
                    break;
                // Other device types leave the index unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Like pause, play, seek and setVolume, this throws the unchecked ContextRuntimeException for
     * a null or invalid stream before it delegates to PlaybackFactory2.
     */
    public void stop(MediaSource2 stream) throws ContextException {
        if (stream == null || !stream.isValid()) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        StreamController2 controller = (StreamController2) stream;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Stream ID not valid");
        }
        PlaybackFactory2.getInstance().stop(controller);
    }

    public void pause(MediaSource2 stream) throws ContextException {
        if (stream == null || !stream.isValid()) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        StreamController2 controller = (StreamController2) stream;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Stream ID not valid");
        }
        PlaybackFactory2.getInstance().pause(controller);
    }

    public void play(MediaSource2 stream) throws ContextException {
        if (stream == null || !stream.isValid()) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        StreamController2 controller = (StreamController2) stream;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Stream ID not valid");
        }
        PlaybackFactory2.getInstance().start(controller);
    }

    public void seek(MediaSource2 stream, long seekTime) throws ContextException {
        if (stream == null || !stream.isValid()) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Controller is not valid");
        }
        StreamController2 controller = (StreamController2) stream;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Stream ID not valid");
        }
        PlaybackFactory2.getInstance().seek(controller, seekTime);
    }


    /**
     * The volume is passed on with no range check.
     */
    public void setVolume(MediaSource2 stream, int volume) throws ContextException {
        if (stream == null || !stream.isValid()) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
        StreamController2 controller = (StreamController2) stream;
        if (controller == null) {
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS, "Stream ID not valid");
        }
        PlaybackFactory2.getInstance().setVolume(controller, volume);
    }


    /**
     * Callers pass Device.getAddress(), which is the map key, whatever the parameter name says.
     */
    public boolean hasController(String deviceName) {
        return controllersByDevice.containsKey(deviceName);
    }

    /**
     * Only logs.
     */
    @Override
    public void onMediaCompleted(Device device) {
        if (device != null) {
            Logger.debug("DeviceConnected() in StreamManager with device " + device.getDeviceName());
        }

    }

    /**
     * Any progress event for an indexed device detaches it as for a VIDEO stream, so on AirPlay
     * its image and audio controllers are handed off as well.
     */
    @Override
    public void onMediaProgress(Device device, int progress) {
        if (device != null) {
            Logger.debug("DeviceDisconnected() in StreamManager with device " + device.getDeviceName());
        }
        if (device != null && controllersByDevice.containsKey(device.getAddress())) {
            Logger.debug("Removing device from stream controller");
            detachDevice(device, MediaType2.VIDEO);
        }
    }

    /**
     * Errors are ignored here.
     */
    @Override
    public void onMediaError(Device device, ContextException error) {
    }
}
