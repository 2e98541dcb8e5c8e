/*
 * Drives Chromecast playback for stream controllers through one shared instance. Each request
 * first resolves the Device to its CastDeviceSession, which must sit inside a ManagedDevice and
 * have a connected API client. It then gets or creates the session's media channel and sends the
 * command with the session's API client. Control commands pass ContextException up to the caller,
 * while loadMedia catches it and reports a load error to the stream controller instead. The
 * getters read the channel's cached media status and call the listener only when such a status
 * exists. The result of a load arrives later in LoadResultCallback, which tells the stream
 * controller whether playback started.
 */
package unnamed;

import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.MediaStatus;
import com.ralnedex.android.gms.common.images.WebImage;

import android.net.Uri;

import java.io.IOException;

/**
 * Plays media on Chromecast devices for a stream controller: load, play, pause, stop, seek and
 * volume go to the receiver's media channel, and the status getters report the last media status
 * the receiver sent back to the stream's listener. Requests need a connected device (see
 * ChromecastManager); on a device that is not connected they throw ContextException.
 */
final class ChromecastController {

    /**
     * The one shared controller, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static ChromecastController instance;

    private ChromecastController() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    static synchronized ChromecastController getInstance() {
        if (instance == null) {
            instance = new ChromecastController();
        }
        return instance;
    }

    /**
     * Every command and getter passes through here first, and there are two separate failures. A
     * device that is not a ManagedDevice wrapping a CastDeviceSession raises INVALID_ARGUMENTS. A
     * session whose API client is missing or not connected raises NO_DEVICE_CONNECTED.
     */
    private static CastDeviceSession sessionOf(Device device) throws ContextException {
        if (!(device instanceof ManagedDevice) || !(((ManagedDevice) device).getDevice() instanceof CastDeviceSession)) {
            throw new ContextException(CastError.INVALID_ARGUMENTS);
        }
        CastDeviceSession session = (CastDeviceSession) ((ManagedDevice) device).getDevice();
        if (session.getApiClient() == null || !session.getApiClient().isConnected()) {
            throw new ContextException(CastError.NO_DEVICE_CONNECTED);
        }
        return session;
    }

    /** The session's media channel (created on first use). */
    static RemoteMediaClient channelOf(CastDeviceSession session) throws ContextException {
        // Turns IOException and IllegalStateException from opening the channel into UNKNOWN_ERROR,
        // after logging them, so callers handle a single exception type.
        try {
            return session.openMediaChannel();
        } catch (IOException | IllegalStateException e) {
            Logger.error(e, "Exception while creating media channel");
            throw new ContextException(CastError.UNKNOWN_ERROR);
        }
    }

    /**
     * Gives null for any device that sessionOf rejects and for a session whose channel was never
     * opened. Unlike channelOf, it never creates a channel, so reading a status opens nothing.
     */
    private static MediaStatus statusOf(Device device) {
        try {
            RemoteMediaClient channel = sessionOf(device).getMediaChannel();
            return channel == null ? null : channel.getMediaStatus();
        } catch (ContextException e) {
            return null;
        }
    }

    /**
     * Loads the stream's media on the device from the given position (ms) and starts it.
     */
    void loadMedia(final StreamController2 streamController, Device device, long position) {
        // Only ContextException is caught here. It reaches the stream controller as
        // LOAD_MEDIA_ERROR rather than the caller, which is the same error LoadResultCallback
        // sends when the receiver refuses the media.
        try {
            load(streamController, device, position);
        } catch (ContextException e) {
            Logger.error(e, "Chromecast load failed");
            streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
        }
    }

    private void load(final StreamController2 streamController, Device device, long position) throws ContextException {
        CastDeviceSession session = sessionOf(device);
        com.selrirex.allconnect.contentmanager.containers.MediaInfo media = streamController.getMediaInfo();
        // Missing media info counts as a bad argument, so the request fails before any channel is
        // opened.
        if (media == null) {
            throw new ContextException(CastError.INVALID_ARGUMENTS);
        }
        // Web media is sent as it is; a local item is served to the device by the MediaServer.
        String uri = media.getUri();
        String url = uri != null && (uri.startsWith("http://") || uri.startsWith("https://"))
                ? uri : MediaServer.getInstance().getStreamUrl(media);
        // Audio maps to a music track and image maps to a photo. Video, any other type and a null
        // type all fall through to movie.
        int metadataType = media.getMediaType() == MediaType2.AUDIO ? MediaMetadata.MEDIA_TYPE_MUSIC_TRACK
                : media.getMediaType() == MediaType2.IMAGE ? MediaMetadata.MEDIA_TYPE_PHOTO : MediaMetadata.MEDIA_TYPE_MOVIE;
        MediaMetadata metadata = new MediaMetadata(metadataType);
        if (media.getTitle() != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, media.getTitle());
        }
        if (media.getArtworkUri() != null) {
            metadata.addImage(new WebImage(Uri.parse(media.getArtworkUri())));
        }
        // The duration comes only from the sub-record that matches the media type. An image, or
        // audio or video without its record, gives -1.
        long duration = media.getMediaType() == MediaType2.AUDIO && media.getAudioMedia() != null ? media.getAudioMedia().getDuration()
                : media.getMediaType() == MediaType2.VIDEO && media.getVideoMedia() != null ? media.getVideoMedia().getDuration() : -1;
        // A duration of zero or less is sent as -1, so a record reporting 0 ms loads exactly as if
        // no duration were known.
        com.ralnedex.android.gms.cast.MediaInfo castMedia = new com.ralnedex.android.gms.cast.MediaInfo.Builder(url)
                .setContentType(media.getMimeType())
                .setStreamType(com.ralnedex.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setStreamDuration(duration > 0 ? duration : -1)
                .build();
        Logger.debug("Chromecast load %s at %d", url, position);
        // The true argument starts playback once loaded. A channel failure here throws
        // ContextException into loadMedia, and a receiver-side failure arrives later through
        // LoadResultCallback.
        channelOf(session).loadWithPosition(session.getApiClient(), castMedia, true, position)
                .setResultCallback(new LoadResultCallback(this, streamController));
    }

    /**
     * The result of play, pause, stop and seek goes to IgnoredResultCallback, so the stream
     * controller hears nothing back from these commands.
     */
    void play(StreamController2 streamController, Device device) throws ContextException {
        CastDeviceSession session = sessionOf(device);
        channelOf(session).play(session.getApiClient()).setResultCallback(new IgnoredResultCallback(this, streamController));
    }

    void pause(StreamController2 streamController, Device device) throws ContextException {
        CastDeviceSession session = sessionOf(device);
        channelOf(session).pause(session.getApiClient()).setResultCallback(new IgnoredResultCallback(this, streamController));
    }

    void stop(StreamController2 streamController, Device device) throws ContextException {
        CastDeviceSession session = sessionOf(device);
        channelOf(session).stop(session.getApiClient()).setResultCallback(new IgnoredResultCallback(this, streamController));
    }

    /** A photo is stopped like any other media. */
    void stopImage(StreamController2 streamController, Device device) throws ContextException {
        stop(streamController, device);
    }

    void seek(StreamController2 streamController, Device device, long position) throws ContextException {
        CastDeviceSession session = sessionOf(device);
        channelOf(session).seek(session.getApiClient(), position).setResultCallback(new IgnoredResultCallback(this, streamController));
    }

    /** Sets the stream volume from a 0-100 level. */
    void setVolume(final StreamController2 streamController, Device device, int volume) throws ContextException {
        final CastDeviceSession session = sessionOf(device);
        // Clamps to 0-100 and then scales to 0.0-1.0. For example 150 becomes 1.0, -5 becomes 0.0
        // and 37 becomes 0.37.
        final double level = Math.max(0, Math.min(100, volume)) / 100.0;
        // The callback is given the clamped level, not the volume the caller asked for.
        channelOf(session).setVolume(session.getApiClient(), level)
                .setResultCallback(new VolumeResultCallback(this, session, level, streamController));
    }

    /** Reports the last known stream volume (0-100). */
    void getVolume(Device device, PlaybackListener2 listener) {
        MediaStatus status = statusOf(device);
        if (status != null) {
            // Scales the 0.0-1.0 stream volume back to 0-100 with rounding. For example 0.374
            // becomes 37.4 and then 37.
            listener.onVolumeChanged((int) Math.round(status.getStreamVolume() * 100));
        }
    }

    void getMute(Device device, PlaybackListener2 listener) {
        // Without a cached status the listener is not called at all, so callers cannot tell
        // "unknown" from "unchanged".
        MediaStatus status = statusOf(device);
        if (status != null) {
            listener.onMuteChanged(status.isMute());
        }
    }

    /** Reports the player state: playing, paused, buffering, or stopped when idle. */
    void getStatus(Device device, PlaybackListener2 listener) {
        MediaStatus status = statusOf(device);
        if (status == null) {
            return;
        }
        switch (status.fK()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                listener.onStatusChanged(PlaybackState.PLAYING);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                listener.onStatusChanged(PlaybackState.PAUSED);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                listener.onStatusChanged(PlaybackState.BUFFERING);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                listener.onStatusChanged(PlaybackState.STOPPED);
                break;
            // Any other value of fK() leaves the listener uncalled.
            default:
                break;
        }
    }

    /** Reports the estimated position and the media's duration, both in ms. */
    void getPosition(Device device, PlaybackListener2 listener) {
        try {
            RemoteMediaClient channel = sessionOf(device).getMediaChannel();
            // Nothing is reported until the receiver has sent at least one status, even when the
            // channel exists.
            if (channel == null || channel.getMediaStatus() == null) {
                return;
            }
            com.ralnedex.android.gms.cast.MediaInfo info = channel.getMediaInfo();
            // A non-positive fs() skips the duration report, but the position below is still sent.
            if (info != null && info.fs() > 0) {
                listener.onDurationChanged(info.fs());
            }
            listener.onPositionChanged(channel.getApproximateStreamPosition());
        } catch (ContextException e) {
            // A device that sessionOf rejects is only logged at debug level, and the listener is
            // not called.
            Logger.debug("getPosition: %s", e.getMessage());
        }
    }

    /**
     * True once the receiver reports the media finished, or the estimated position reached the
     * end of media that plays.
     */
    boolean isFinished(Device device) {
        try {
            RemoteMediaClient channel = sessionOf(device).getMediaChannel();
            MediaStatus status = channel == null ? null : channel.getMediaStatus();
            if (status == null) {
                return false;
            }
            // The first way to count as finished comes straight from the receiver's reported fK()
            // and fL() values.
            if (status.fK() == MediaStatus.PLAYER_STATE_IDLE && status.fL() == MediaStatus.IDLE_REASON_FINISHED) {
                return true;
            }
            com.ralnedex.android.gms.cast.MediaInfo info = channel.getMediaInfo();
            // Otherwise it counts as finished only while fK() is PLAYING, fs() is positive and the
            // estimated position has reached it. For example fs() 60000 with a position of 60200
            // gives true.
            return status.fK() == MediaStatus.PLAYER_STATE_PLAYING && info != null && info.fs() > 0
                    && channel.getApproximateStreamPosition() >= info.fs();
        } catch (ContextException e) {
            // A device that sessionOf rejects counts as not finished.
            return false;
        }
    }

    /**
     * Result callback that keeps the controller, session, volume and stream controller, but ignores
     * every result.
     */
    static class VolumeResultCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

        final ChromecastController chromecastController;

        final CastDeviceSession castDeviceSession;

        /**
         * Holds the 0.0-1.0 level computed in setVolume.
         */
        final double volume;

        final StreamController2 streamController;

        VolumeResultCallback(ChromecastController castcontroller,
                             CastDeviceSession castdevicesession, double d,
                             StreamController2 streamController) {

            super();
            this.chromecastController = castcontroller;
            this.castDeviceSession = castdevicesession;
            this.volume = d;
            this.streamController = streamController;

        }

        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult result) {
        }

    }

    /**
     * Holds the same captured state as the other volume callback, and likewise does nothing with a
     * result.
     */
    static class UnusedVolumeResultCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

        final ChromecastController chromecastController;

        final CastDeviceSession castDeviceSession;

        final double volume;

        final StreamController2 streamController;

        UnusedVolumeResultCallback(ChromecastController castcontroller,
                                   CastDeviceSession castdevicesession, double d,
                                   StreamController2 streamController) {

            super();
            this.chromecastController = castcontroller;
            this.castDeviceSession = castdevicesession;
            this.volume = d;
            this.streamController = streamController;
        }

        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult result) {
        }
    }

    static class LoadResultCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

        final ChromecastController chromecastController;

        final StreamController2 streamController;

        LoadResultCallback(ChromecastController castcontroller, StreamController2 streamController) {

            super();
            this.chromecastController = castcontroller;
            this.streamController = streamController;
        }

        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult result) {

            // Logs the result and tells the stream controller whether the receiver started the media.
            Logger.log(((new StringBuilder())).append("").append(result)
                .toString());
            // On success the second argument to onPlaybackStarted is null. Any other status
            // reports LOAD_MEDIA_ERROR.
            if (result.getStatus().isSuccess()) {
                streamController.onPlaybackStarted(streamController, null);
            } else {
                streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
            }
        }
    }

    /**
     * Keeps both controllers but ignores whatever result it receives.
     */
    static class IgnoredResultCallback implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

        final ChromecastController chromecastController;

        final StreamController2 streamController;

        IgnoredResultCallback(ChromecastController castcontroller,
                              StreamController2 streamController) {

            super();
            this.chromecastController = castcontroller;
            this.streamController = streamController;
        }

        @Override
        public void onResult(RemoteMediaClient.MediaChannelResult result) {
        }
    }
}
