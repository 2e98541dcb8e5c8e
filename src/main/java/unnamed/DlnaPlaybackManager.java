package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Routes playback commands for a stream controller to the protocol handler of a cast device. Each
 * command checks its arguments, then takes the handler from the device. Results arrive later
 * through callbacks on the controller or listener.
 */
public class DlnaPlaybackManager {

    private final String TAG = this.getClass().getSimpleName();

    private static DlnaPlaybackManager instance;

    private DlnaPlaybackManager() {
    }

    /**
     * Return the shared <code>DlnaPlaybackManager</code> instance.
     *
     * @return <code>DlnaPlaybackManager</code> instance.
     */
    public static DlnaPlaybackManager getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (instance == null) {
            instance = new DlnaPlaybackManager();
        }

        return instance;
    }

    /**
     * Loads the controller's media on the device from the given position, choosing the audio,
     * video or image path by media type. If the device has no handler or its socket is not
     * connected, it returns without calling back.
     */
    public void load(final StreamController2 streamController, final Device device,
                     long position) {
        // Throws IllegalArgumentException for a null controller or device, or for a device that
        // fails the non-socket type check.
        checkArguments(streamController, device);

        MediaInfo mediaInfo = streamController.getMediaInfo();
        // These casts rely on the type check above; any other Device subclass would throw
        // ClassCastException here.
        ManagedDevice allDevice = (ManagedDevice) device;
        // Volume is read once here and passed to the audio and video paths, which divide it by
        // 100.
        int volume = allDevice.getVolume();
        CastDevice2 castDevice = (CastDevice2) allDevice.getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();

        // This early return sends no playback error, so the controller hears nothing.
        if (protocolHandler == null || !castDevice.getSocket().isConnected()) {
            return;
        }
        // Sent before the media type switch, so it goes out for audio, video and image alike.
        protocolHandler.displayImage(streamController);

        switch (mediaInfo.getMediaType()) {
        case AUDIO:
            loadAudio(castDevice, mediaInfo, position, streamController, volume);
            break;
        case VIDEO:
            loadVideo(castDevice, mediaInfo, position, streamController, volume);
            break;
        case IMAGE:
            loadImage(castDevice, mediaInfo, streamController);
            break;
        // Other media types are rejected with an unchecked exception rather than an error
        // callback.
        default:
            throw new ContextRuntimeException(StreamingError.INVALID_ARGUMENTS);
        }
    }

    /**
     * Starts audio with a poster, title, artist and album. Any failure to prepare or send the
     * request is reported as LOAD_MEDIA_ERROR. A success reply from the receiver reports playback
     * started.
     */
    private void loadAudio(CastDevice2 castDevice, MediaInfo mediaInfo,
                           long position, final StreamController2 streamController, int volume) {
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
            return;
        }
        String mediaUri;
        // An empty string means no poster. It stays empty for local media without artwork.
        String posterUri = "";

        // Local media is served by MediaServer. The URI must be prepared and the device host
        // allowed before the device can fetch it.
        if (mediaInfo.getSourceType().equals(SourceType.LOCAL)) {
            try {
                mediaUri = MediaServer.getInstance().prepareUri(mediaInfo);
            } catch (ContextException e) {
                streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
                return;
            }
            // Runs only after prepareUri succeeded, so a failed preparation never allows the host.
            MediaServer.getInstance().allowHost(castDevice.getUrl().getHost());
            if ((mediaInfo.getArtworkUri() != null) && (!mediaInfo.getArtworkUri().isEmpty())) {
                // The local poster is requested at the media URI plus "/thumbnail", and only when
                // artwork exists.
                posterUri = mediaUri + "/thumbnail";
            }
        } else {
            mediaUri = mediaInfo.getUri();
            // Remote media passes the artwork URI through unchanged, and it may be null.
            posterUri = mediaInfo.getArtworkUri();
        }

        try {
            // Volume is sent as a fraction, so 100 becomes 1.0 and 45 becomes 0.45. The double
            // cast keeps integer division from turning every value below 100 into 0.
            protocolHandler.playVideoExtended(mediaUri, posterUri, position,
                    mediaInfo.getAudioMedia().getDuration(),
                    mediaInfo.getMimeType(),
                    (double) volume / 100,
                    mediaInfo.getTitle(),
                    mediaInfo.getAudioMedia().getAlbum(),
                    mediaInfo.getAudioMedia().getArtist(),
                    new ErrorCallback() {
                        @Override
                        public void onSuccess() {
                            streamController.onPlaybackStarted(streamController, null);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The receiver's code and message are dropped; every failure maps to
                            // LOAD_MEDIA_ERROR.
                            streamController.onPlaybackError(streamController,
                                    ReceiverError.LOAD_MEDIA_ERROR);
                        }
                    });
        } catch (ContextRuntimeException e) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Same flow as audio, but it sends a subtitle URI instead of a poster and no title, artist or
     * album.
     */
    private void loadVideo(CastDevice2 castDevice, MediaInfo mediaInfo,
                           long position, final StreamController2 streamController, int volume) {
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
            return;
        }
        String mediaUri;
        // An empty string means no subtitles. It stays empty for remote media and when preparing
        // subtitles fails.
        String subsUri = "";

        if (mediaInfo.getSourceType().equals(SourceType.LOCAL)) {
            try {
                mediaUri = MediaServer.getInstance().prepareUri(mediaInfo);
            } catch (ContextException e) {
                streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
                return;
            }
            // A subtitle failure is only logged, and playback goes on without subtitles. The
            // subtitles are prepared for the device's type.
            try {
                subsUri = MediaServer.getInstance().prepareSubtitles(mediaInfo, castDevice.getDeviceType());
            } catch (ContextException e) {
                Logger.log("AllConnectReceiver faild to prepare subtitle file");
            }
            MediaServer.getInstance().allowHost(castDevice.getUrl().getHost());
        } else {
            mediaUri = mediaInfo.getUri();
        }

        try {
            // Volume is scaled to a fraction as in the audio path.
            protocolHandler.playVideo(mediaUri,
                    subsUri,
                    position,
                    mediaInfo.getVideoMedia().getDuration(),
                    mediaInfo.getMimeType(),
                    (double) volume / 100,
                    new ErrorCallback() {
                        @Override
                        public void onSuccess() {
                            streamController.onPlaybackStarted(streamController, null);
                        }

                        @Override
                        public void onError(int code, String message) {
                            streamController.onPlaybackError(streamController,
                                    ReceiverError.LOAD_MEDIA_ERROR);
                        }
                    });
        } catch (ContextRuntimeException e) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Shows an image. Only failures call back to the controller; success reports nothing.
     */
    private void loadImage(CastDevice2 castDevice, MediaInfo mediaInfo,
                           final StreamController2 streamController) {
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
        }
        String mediaUri;

        if (mediaInfo.getSourceType().equals(SourceType.LOCAL)) {
            try {
                mediaUri = MediaServer.getInstance().prepareUri(mediaInfo);
            } catch (ContextException e) {
                streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
                return;
            }
            MediaServer.getInstance().allowHost(castDevice.getUrl().getHost());
        } else {
            mediaUri = mediaInfo.getUri();
        }

        try {
            protocolHandler.loadUrl(mediaUri, mediaInfo.getMimeType(), new ErrorCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String message) {
                    streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
                }
            });
        } catch (ContextRuntimeException e) {
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Stop the stream of a controller on a device.
     *
     * @param streamController <code>StreamController2</code> of the stream
     *                         about to be stopped.
     * @param device           <code>Device</code> on which the stream
     *                         should be stopped.
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void stop(final StreamController2 streamController, Device device)
            throws ContextException {

        checkArguments(streamController, device);
        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.STOP_ERROR);
        }
        // A success reply reports the stream stopped. A failure reports STOP_ERROR without the
        // receiver's code or message.
        protocolHandler.getStatus(new ErrorCallback() {
            @Override
            public void onSuccess() {
                streamController.onPlaybackStopped(streamController, null);
            }

            @Override
            public void onError(int code, String message) {
                streamController.onPlaybackError(streamController, ReceiverError.STOP_ERROR);
            }
        });
    }

    /**
     * Shared precondition for the controller commands. The null check runs first, so
     * isNonSocketType never receives null. Both checks run before any cast.
     */
    private static void checkArguments(StreamController2 streamController, Device device) {
        if (streamController == null || device == null) {
            throw new IllegalArgumentException("Controller or device null");
        }
        if (!CastDevice2.isNonSocketType(device)) {
            throw new IllegalArgumentException("Wrong device type");
        }
    }

    /**
     * Resume the stream of a controller on a device.
     *
     * @param streamController <code>StreamController2</code> of the stream
     *                         to be played.
     * @param device           <code>Device</code> on which the stream
     *                         should be played.
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void play(final StreamController2 streamController, final Device device)
            throws ContextException {

        checkArguments(streamController, device);
        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.PLAY_ERROR);
        }

        // A success reply reports playback started. Any failure maps to PLAY_ERROR.
        protocolHandler.resume(new ErrorCallback() {
            @Override
            public void onSuccess() {
                streamController.onPlaybackStarted(streamController, null);
            }

            @Override
            public void onError(int i, String s) {
                streamController.onPlaybackError(streamController, ReceiverError.PLAY_ERROR);
            }
        });
    }

    /**
     * Pause the stream of a controller on a device.
     *
     * @param streamController <code>StreamController2</code> of the stream
     *                         to be paused.
     * @param device           <code>Device</code> on which the stream
     *                         should be paused.
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void pause(final StreamController2 streamController, final Device device)
            throws ContextException {

        checkArguments(streamController, device);
        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.PAUSE_ERROR);
        }
        protocolHandler.stop(new ErrorCallback() {
            @Override
            public void onSuccess() {
                streamController.onPlaybackPaused(streamController, null);
            }

            @Override
            public void onError(int i, String s) {
                streamController.onPlaybackError(streamController, ReceiverError.PAUSE_ERROR);
            }
        });
    }

    /**
     * Seek the stream of a controller on a device.
     *
     * @param streamController <code>StreamController2</code> of the stream
     *                         to be seeked.
     * @param device           <code>Device</code> on which the stream
     *                         should be seeked.
     * @param position         time to which content should be seeked.
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void seek(final StreamController2 streamController, final Device device, long position)
            throws ContextException {

        checkArguments(streamController, device);

        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.SEEK_ERROR);
        }
        // A successful seek triggers no callback; only failures reach the controller.
        protocolHandler.seekTo(position, new ErrorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                streamController.onPlaybackError(streamController, ReceiverError.SEEK_ERROR);
            }
        });
    }

    /**
     * Set the volume of the stream of a controller on a device.
     *
     * @param streamController <code>StreamController2</code> of the stream.
     * @param device           <code>Device</code> on which the volume
     *                         should be set.
     * @param volume           value from range [0, 100] to which the volume
     *                         should be set.
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void setVolume(final StreamController2 streamController, final Device device, int volume)
            throws ContextException {

        checkArguments(streamController, device);

        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.SET_VOLUME_ERROR);
        }
        // Uses the same percent-to-fraction scaling as load, so 50 becomes 0.5. Values outside [0,
        // 100] are not clamped here.
        protocolHandler.setVolume((double) volume / 100, new ErrorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
                streamController.onPlaybackError(streamController, ReceiverError.SET_VOLUME_ERROR);
            }
        });
    }

    /**
     * Get the volume of the media on a device.
     * If the value is lower than 0 then method {@link PlaybackListener2#onVolumeChanged(int)}
     * will not be called.
     *
     * @param device   <code>Device</code> to query.
     * @param listener listener to which the volume is returned
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void getVolume(final Device device, final PlaybackListener2 listener)
            throws ContextException {

        // There is no controller here, so the same null and type rules as checkArguments are
        // applied inline.
        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
        if (!CastDevice2.isNonSocketType(device)) {
            throw new IllegalArgumentException("Wrong device type");
        }

        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();

        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.GET_VOLUME_ERROR);
        }
        protocolHandler.stopMedia(new VolumeListener() {
            @Override
            public void onVolumeChanged(double volume) {
                // Negative reports are dropped. Others are converted back to percent, so 0.37
                // becomes 37. The cast truncates, so 0.999 gives 99.
                if (volume >= 0) {
                    listener.onVolumeChanged((int) (volume * 100));
                }
            }
        },
                new ErrorCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    // Errors are ignored, so on failure the listener gets no callback at all.
                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }

    /**
     * Get the position and duration of the media on a device.
     *
     * @param device   <code>Device</code> to query.
     * @param listener listener to which the position and duration are returned
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void getPosition(final Device device, final PlaybackListener2 listener)
            throws ContextException {

        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
        if (!CastDevice2.isNonSocketType(device)) {
            throw new IllegalArgumentException("Wrong device type");
        }

        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();

        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.GET_POSITION_ERROR);
        }
        protocolHandler.pauseMedia(new ProgressListener() {
            @Override
            public void onProgress(long position, long duration) {
                // Each progress report delivers duration before position, both passed through
                // unchanged.
                listener.onDurationChanged(duration);
                listener.onPositionChanged(position);
            }
        }, new ErrorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Get the current playback status on a device.
     *
     * @param device   <code>Device</code> to query.
     * @param listener listener to which the status is returned
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void getStatus(final Device device, final PlaybackListener2 listener)
            throws ContextException {

        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
        if (!CastDevice2.isNonSocketType(device)) {
            throw new IllegalArgumentException("Wrong device type");
        }

        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();

        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.GET_STATUS_ERROR);
        }
        protocolHandler.setMuted(new PlaybackStateListener() {

            @Override
            public void onPlaybackStateChanged(PlaybackState playbackState) {
                // The state is logged before it is handed to the listener.
                Logger.log(playbackState.toString());
                listener.onStatusChanged(playbackState);
            }
        }, new ErrorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Get whether the media on a device is muted.
     *
     * @param device   <code>Device</code> to query.
     * @param listener listener to which the mute state is returned
     * @throws ContextException thrown if the device has no protocol handler.
     */
    public void getMute(final Device device, final PlaybackListener2 listener)
            throws ContextException {

        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
        if (!CastDevice2.isNonSocketType(device)) {
            throw new IllegalArgumentException("Wrong device type");
        }
        CastDevice2 castDevice = (CastDevice2) ((ManagedDevice) device).getDevice();
        ProtocolHandler protocolHandler = castDevice.getProtocolHandler();
        if (protocolHandler == null) {
            throw new ContextException(ReceiverError.MUTE_ERROR);
        }
        protocolHandler.playMedia(new ToggleListener() {
            @Override
            public void onToggled(boolean muted) {
                // The mute state reaches the listener only through this callback; errors below are
                // ignored.
                listener.onMuteChanged(muted);
            }
        }, new ErrorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
}
