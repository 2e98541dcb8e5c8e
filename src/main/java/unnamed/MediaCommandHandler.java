/*
 * Implements ProtocolHandler by turning each playback call into a one-line JSON command for a
 * SocketClient, and by keeping the receiver's state from the statusUpdate messages it sends back.
 * Commands do not wait for a reply: errorCallback.onSuccess runs as soon as the message has been
 * passed to the client. handleMessage fills volatile fields for duration, progress, volume and the
 * playing, buffering and completed flags. The query-style methods answer from those cached fields
 * and send nothing. Start, pause and finish events go to the AudioEventListener registered through
 * displayImage; until one is registered, those changes are only logged or skipped.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCommandHandler implements ProtocolHandler{

    private final String TAG = getClass().getSimpleName();
    private SocketClient client;

    /**
     * Stays at -1 until the first statusUpdate, so stopMedia reports -1 before any status has
     * arrived.
     */
    private volatile double volume = -1;
    private volatile int mDuration;
    private volatile int mProgress;
    /**
     * The wall-clock time of the last statusUpdate, used by pauseMedia to estimate the current
     * position.
     */
    private volatile long lastStatusTime;
    /**
     * endNotified ensures onPlaybackFinished fires once per completion. It is cleared when new
     * media loads or when the receiver leaves the completed state.
     */
    private volatile boolean playing, buffering, playbackCompleted, endNotified;

    private AudioEventListener listener;

    public MediaCommandHandler(SocketClient client){
        if(client == null)
            throw new IllegalArgumentException("Websocket client is null");
        this.client = client;
    }

    @Override
    public void playVideoExtended(String mediaUrl, String albumArtUrl, long position, long duration, String contentType, double volume, String title, String album, String artist, ErrorCallback errorCallback) {
        // Only the URL and the callback are required. With Android's org.json, putting a null
        // value removes the key, so a null title, album, artist, album art or content type is
        // simply left out of the message.
        if(mediaUrl == null || mediaUrl.isEmpty() || errorCallback == null)
            throw new IllegalArgumentException();

        JSONObject object = new JSONObject();
        try {
            object.put("command","loadMusic");
            object.put("mediaURL", mediaUrl);
            object.put("albumArtURL", albumArtUrl);
            object.put("position", position);
            // Duration is sent only when positive, and volume only within 0 to 1; otherwise the
            // receiver keeps its own values.
            if(duration > 0)
                object.put("duration", duration);
            object.put("mimeType", contentType);
            if (volume >= 0 && volume <= 1)
                object.put("volume", volume);
            object.put("title", title);
            object.put("album",album);
            object.put("artist",artist);

            Logger.debug("Sending message: " + object.toString(4));

            client.sendMessage(object.toString());

            // Re-arms the end notification so the completion of this new item is reported.
            endNotified = false;

            // Success means the message was handed to the client, not that the receiver got it or
            // accepted it.
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException when loading music");
        }
    }

    @Override
    public void playVideo(String mediaUrl, String subtitleUrl, long position, long duration, String contentType, double volume, ErrorCallback errorCallback) {
        if(TextUtils.isEmpty(mediaUrl) || errorCallback == null)
            throw new IllegalArgumentException();

        JSONObject object = new JSONObject();
        try {
            object.put("command","loadVideo");
            object.put("mediaURL", mediaUrl);
            // The subtitle key is added only for a non-empty URL.
            if (!TextUtils.isEmpty(subtitleUrl)) {
                Logger.debug("subtitleUrl,%s", subtitleUrl);
                object.put("SubtitleUrl", subtitleUrl);
            }
            object.put("position", position);
            if(duration > 0)
                object.put("duration", duration);
            object.put("mimeType", contentType);
            if (volume >= 0 && volume <= 1)
                object.put("volume", volume);

            Logger.debug("AllConnectProtocol,msg sent:%s", object.toString());
            client.sendMessage(object.toString());

            endNotified = false;

            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException when loading video");
        }
    }


    @Override
    public void loadUrl(String mediaUrl, String contentType, ErrorCallback errorCallback) {
        if(mediaUrl == null || mediaUrl.isEmpty() || errorCallback == null) {
            throw new IllegalArgumentException();
        }

        JSONObject object = new JSONObject();
        try {
            // Uses the same pattern as the video and audio loads, but sends only the URL and the
            // MIME type.
            object.put("command","loadPhoto");
            object.put("mediaURL", mediaUrl);
            object.put("mimeType", contentType);
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in loadPhoto");
        }
    }

    @Override
    public void getStatus(ErrorCallback errorCallback) {
        if(errorCallback == null)
            throw new IllegalArgumentException("Callback is null");
        JSONObject object = new JSONObject();
        try {
            // This method sends the "stopStreaming" command. It does not query status.
            object.put("command","stopStreaming");
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in stopStreaming");
        }
    }

    @Override
    public void resume(ErrorCallback errorCallback) {
        if(errorCallback == null)
            throw new IllegalArgumentException("Callback is null");
        JSONObject object = new JSONObject();
        try {
            // resume sends "play", and stop below sends "pause".
            object.put("command","play");
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in play");
        }
    }

    @Override
    public void stop(ErrorCallback errorCallback) {
        if(errorCallback == null)
            throw new IllegalArgumentException("Callback is null");
        JSONObject object = new JSONObject();
        try {
            object.put("command","pause");
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in pause");
        }
    }

    @Override
    public void seekTo(long progress, ErrorCallback errorCallback) {
        if(errorCallback == null)
            throw new IllegalArgumentException("Callback is null");
        // A negative position is thrown to the caller before anything is sent, rather than
        // reported through onError.
        if(progress < 0)
            throw new IllegalArgumentException("Position is negative");
        JSONObject object = new JSONObject();
        try {
            object.put("command","seek");
            object.put("position", progress);
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in seek");
        }
    }

    @Override
    public void pauseMedia(ProgressListener progressListener, ErrorCallback errorCallback) {
        if(progressListener == null || errorCallback == null) {
            throw new IllegalArgumentException();
        }
        // Success is reported before the progress callback runs.
        errorCallback.onSuccess();
        // Estimates the current position from the last status. If the status is at most 1000 ms
        // old, the elapsed milliseconds are added to it; otherwise the stored progress is used.
        // For example, progress 30000 with an update 400 ms ago gives 30400, while an update 2500
        // ms ago gives 30000.
        long timeElapsed = System.currentTimeMillis() - lastStatusTime;
        if(timeElapsed <= 1000)
            timeElapsed += mProgress;
        else
            timeElapsed = mProgress;
        progressListener.onProgress(timeElapsed, mDuration);
    }

    @Override
    public void setVolume(double newVolume, ErrorCallback errorCallback) {
        if(errorCallback == null)
            throw new IllegalArgumentException("Callback is null");
        // An out-of-range volume throws instead of being clamped or reported through onError.
        if(newVolume < 0 || newVolume > 1)
            throw new IllegalArgumentException("Volume not in range 0-1");
        JSONObject object = new JSONObject();
        try {
            object.put("command","setVolume");
            object.put("volume", newVolume);
            client.sendMessage(object.toString());
            errorCallback.onSuccess();
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
            errorCallback.onError(0,"JSONException in setVolume");
        }
    }

    @Override
    public void stopMedia(VolumeListener volumeListener, ErrorCallback errorCallback) {
        if(volumeListener == null || errorCallback == null) {
            throw new IllegalArgumentException();
        }
        // Reports the cached volume from the last statusUpdate, without asking the receiver.
        volumeListener.onVolumeChanged(volume);
        errorCallback.onSuccess();
    }

    @Override
    public void playMedia(ToggleListener toggleListener, ErrorCallback errorCallback) {
        if(toggleListener == null || errorCallback ==null) {
            throw new IllegalArgumentException();
        }
        // Always reports false and sends nothing to the receiver.
        toggleListener.onToggled(false);
        errorCallback.onSuccess();
    }

    /**
     * Sends an acknowledgement naming the command being acknowledged. A JSONException is only
     * logged.
     */
    public void sendAck(String ackFor){
        if(ackFor == null || ackFor.isEmpty())
            throw new IllegalArgumentException("ackFor is null or empty");
        try {
            JSONObject object = new JSONObject();
            object.put("command", "ack");
            object.put("ackFor", ackFor);
            client.sendMessage(object.toString());
        } catch (JSONException e) {
            Logger.error("Error: " + e.getMessage());
        }
    }

    @Override
    public void setMuted(PlaybackStateListener playbackStateListener, ErrorCallback errorCallback) {
        if(playbackStateListener == null || errorCallback == null) {
            throw new IllegalArgumentException();
        }
        // Picks the state from the cached flags in this priority: completed, then buffering, then
        // playing, else paused. Before any status arrives, every flag is false, so PAUSED is
        // reported.
        if(playbackCompleted){
            playbackStateListener.onPlaybackStateChanged(PlaybackState.STOPPED);
            errorCallback.onSuccess();
        } else if(buffering){
            playbackStateListener.onPlaybackStateChanged(PlaybackState.BUFFERING);
            errorCallback.onSuccess();
        } else if(playing){
            playbackStateListener.onPlaybackStateChanged(PlaybackState.PLAYING);
            errorCallback.onSuccess();
        } else {
            playbackStateListener.onPlaybackStateChanged(PlaybackState.PAUSED);
            errorCallback.onSuccess();
        }
    }

    @Override
    public void displayImage(AudioEventListener listener){
        if(listener == null){
            throw new IllegalArgumentException("Listener is null");
        }
        // The listener is only used by handleMessage and notifyPlaybackCompleted; replacing it
        // affects the events that follow.
        this.listener = listener;
    }

    @Override
    public void handleMessage(String stringMsg) {
        String command;
        JSONObject message;
        try {
            Logger.debug("Message received:" + stringMsg);
            message = new JSONObject(stringMsg);
            command = message.getString("command");
            // Incoming "ack" messages are ignored. Every other command apart from statusUpdate,
            // including nextPhoto and prevPhoto, is answered with an ack carrying that command's
            // name.
            if (!"ack".equals(command)) {
                if ("statusUpdate".equals(command)) {
                    // Fields are read one by one. If a key is missing, getInt, getDouble or
                    // getBoolean throw part-way, leaving the fields read so far updated and the
                    // rest unchanged.
                    mDuration = message.getInt("duration");
                    mProgress = message.getInt("currentTime");
                    lastStatusTime = System.currentTimeMillis();
                    volume = message.getDouble("currentVolume");
                    final boolean isPlaying = message.getBoolean("playing");
                    // Events fire only on a change of the playing flag. Since playing starts
                    // false, the first status with playing true fires onPlaybackStarted.
                    if(isPlaying != playing){
                        if(listener != null){
                            if(isPlaying)
                                listener.onPlaybackStarted(null, null);
                            else
                                listener.onPlaybackPaused(null,null);
                        } else {
                            Logger.warn("Nobody is listening for playback changes");
                        }
                    }
                    playing = isPlaying;

                    // Leaving the completed state re-arms the end notification, so a later
                    // completion is reported again.
                    if(playbackCompleted && !message.getBoolean("playbackCompleted"))
                        endNotified = false;

                    playbackCompleted = message.getBoolean("playbackCompleted");
                    buffering = message.getBoolean("buffering");
                }
                else if("nextPhoto".equals(command) || "prevPhoto".equals(command)) {
                    sendAck(command);
                }
                else if(command != null) {
                    sendAck(command);
                }
            }
            // Runs after every message that parses, including acks. A JSONException skips it.
            notifyPlaybackCompleted();
        } catch (JSONException e) {
            // A malformed or incomplete message is logged and dropped; no error reaches a
            // listener.
            Logger.info("Error when handling received string message", e);
        }
    }

    private void notifyPlaybackCompleted() {
        if (playbackCompleted && !endNotified && listener != null){
            listener.onPlaybackFinished(null,null);
            endNotified = true;
        }
    }
}
