// Stand-in for the vendor cast SDK's media channel: speaks the receiver's media namespace (JSON
// LOAD/PLAY/PAUSE/STOP/SEEK/SET_VOLUME requests, MEDIA_STATUS replies) and keeps the last status.
package unnamed;

import android.os.SystemClock;

import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaQueueItem;
import com.ralnedex.android.gms.cast.MediaStatus;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaChannel {
    public static final String NAMESPACE = SimulatedCastReceiver.MEDIA_NAMESPACE;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 2100;

    public static class ChannelNotConnectedException extends ChannelException {
        public ChannelNotConnectedException() {
            super("No current media session");
        }
    }

    /** Channel events; every one is a no-op unless overridden. */
    public abstract static class MediaChannelListener {
        public void onStatusUpdated() {}
        public void onMetadataUpdated() {}
        public void onQueueUpdated() {}
        public void onSendingRemoteMediaRequest() {}
        public void onChannelClosed() {}
        public void onSessionStarted() {}
        public void onSessionResumed() {}
        public void onSessionSuspended() {}
        public void onQueueChanged() {}
        public void onMetadataChanged() {}
    }

    /** Completion of one request, for either callback kind. */
    private interface Pending {
        void done(long requestId, int statusCode, Object data);
    }

    private final List<MediaChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Pending> pending = new ConcurrentHashMap<>();
    private MessageTransport transport;
    private MessageChannel messageChannel;
    private MediaStatus status;
    private long statusTime;

    public MediaChannel(String tag) {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void addListener(MediaChannelListener listener) {
        listeners.add(listener);
    }

    public void setListener(MediaChannelListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setMessageTransport(MessageTransport transport) {
        this.transport = transport;
    }

    public void setMessageChannel(MessageChannel channel) {
        this.messageChannel = channel;
    }

    /** Drops the status and fails every request still waiting. */
    public void reset() {
        status = null;
        for (Map.Entry<Long, Pending> e : pending.entrySet()) {
            e.getValue().done(e.getKey(), STATUS_FAILED, null);
        }
        pending.clear();
    }

    // ---- status ----

    public MediaStatus getMediaStatus() {
        return status;
    }

    public MediaInfo getMediaInfo() {
        return status == null ? null : status.getMediaInfo();
    }

    /** The stream's duration, as its callers (progress, seek bar max, end time) read it. */
    public long getStreamPosition() {
        MediaInfo info = getMediaInfo();
        return info == null ? 0 : info.fs();
    }

    /** The last reported position, moved on by the time since when the media plays. */
    public long getApproximateStreamPosition() {
        if (status == null) {
            return 0;
        }
        long position = status.getStreamPosition();
        if (status.fK() == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - statusTime;
            MediaInfo info = status.getMediaInfo();
            if (info != null && info.fs() > 0 && position > info.fs()) {
                position = info.fs();
            }
        }
        return position;
    }

    // ---- incoming ----

    public void onMessageReceived(String message) {
        sendMessage(message);
    }

    /** Takes one message received from the receiver on this namespace. */
    public void sendMessage(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        long requestId = json.optLong("requestId", -1);
        String type = json.optString("type");
        Pending callback = requestId > 0 ? pending.remove(requestId) : null;
        if ("MEDIA_STATUS".equals(type)) {
            JSONArray array = json.optJSONArray("status");
            MediaStatus previous = status;
            JSONObject entry = array == null ? null : array.optJSONObject(0);
            if (entry == null) {
                status = null;
            } else {
                status = MediaStatus.fromJson(entry, previous == null ? null : previous.getMediaInfo());
                statusTime = SystemClock.elapsedRealtime();
            }
            boolean newSession = status != null && (previous == null || previous.getMediaSessionId() != status.getMediaSessionId());
            for (MediaChannelListener l : listeners) {
                if (status != null) {
                    l.onSessionStarted(); // on every media status, as its listeners re-evaluate on it
                }
                if (newSession) {
                    l.onMetadataUpdated();
                    l.onMetadataChanged();
                } else if (status != null) {
                    l.onSessionResumed();
                }
                l.onStatusUpdated();
            }
            if (callback != null) {
                callback.done(requestId, STATUS_SUCCESS, null);
            }
        } else if (callback != null) {
            callback.done(requestId, STATUS_FAILED, json);
        }
    }

    public void reportFailure(long requestId, int statusCode) {
        Pending callback = pending.remove(requestId);
        if (callback != null) {
            callback.done(requestId, statusCode, null);
        }
    }

    public void failRequest(long requestId, int statusCode) {
        reportFailure(requestId, statusCode);
    }

    // ---- outgoing ----

    private static Pending of(final ResponseCallback callback) {
        return new Pending() {
            @Override
            public void done(long requestId, int statusCode, Object data) {
                callback.onResponse(requestId, statusCode, data);
            }
        };
    }

    private static Pending of(final RequestCallback callback) {
        return new Pending() {
            @Override
            public void done(long requestId, int statusCode, Object data) {
                callback.onRequestComplete(requestId, statusCode, data);
            }
        };
    }

    private long nextRequestId() throws IOException {
        if (transport != null) {
            return transport.nextRequestId();
        }
        if (messageChannel != null) {
            return messageChannel.nextRequestId();
        }
        throw new IOException("no transport");
    }

    private void send(Pending callback, JSONObject request) throws IOException {
        long requestId = nextRequestId();
        try {
            request.put("requestId", requestId);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        pending.put(requestId, callback);
        for (MediaChannelListener l : listeners) {
            l.onSendingRemoteMediaRequest();
        }
        try {
            if (transport != null) {
                transport.send(NAMESPACE, request.toString(), requestId, null);
            } else {
                messageChannel.sendMessage(NAMESPACE, request.toString(), requestId, null);
            }
        } catch (IOException e) {
            pending.remove(requestId);
            throw e;
        }
    }

    private JSONObject request(String type, JSONObject customData) throws IOException {
        try {
            JSONObject json = new JSONObject().put("type", type);
            if (status != null) {
                json.put("mediaSessionId", status.getMediaSessionId());
            }
            if (customData != null) {
                json.put("customData", customData);
            }
            return json;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void requireSession() throws ChannelNotConnectedException {
        if (status == null) {
            throw new ChannelNotConnectedException();
        }
    }

    public void load(ResponseCallback callback, MediaInfo media, boolean autoplay, long positionMs, long[] activeTrackIds, JSONObject customData) throws IOException {
        JSONObject json = request("LOAD", customData);
        try {
            json.remove("mediaSessionId");
            json.put("media", media.toJson());
            json.put("autoplay", autoplay);
            json.put("currentTime", positionMs / 1000.0);
            if (activeTrackIds != null) {
                JSONArray ids = new JSONArray();
                for (long id : activeTrackIds) {
                    ids.put(id);
                }
                json.put("activeTrackIds", ids);
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        send(of(callback), json);
    }

    public void play(ResponseCallback callback, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), request("PLAY", customData));
    }

    public void play(RequestCallback callback, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), request("PLAY", customData));
    }

    public void pause(ResponseCallback callback, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), request("PAUSE", customData));
    }

    public void pause(RequestCallback callback, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), request("PAUSE", customData));
    }

    public void stop(ResponseCallback callback, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), request("STOP", customData));
    }

    public void stop(RequestCallback callback) throws IOException {
        send(of(callback), request("STOP", null));
    }

    public void seek(ResponseCallback callback, long positionMs, int resumeState, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), seekRequest(positionMs, resumeState, customData));
    }

    public void seek(RequestCallback callback, long positionMs, int resumeState, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        send(of(callback), seekRequest(positionMs, resumeState, customData));
    }

    private JSONObject seekRequest(long positionMs, int resumeState, JSONObject customData) throws IOException {
        JSONObject json = request("SEEK", customData);
        try {
            json.put("currentTime", positionMs / 1000.0);
            if (resumeState == 1) {
                json.put("resumeState", "PLAYBACK_START");
            } else if (resumeState == 2) {
                json.put("resumeState", "PLAYBACK_PAUSE");
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        return json;
    }

    /** Sets the stream volume (0..1). */
    public void setVolume(ResponseCallback callback, double level, JSONObject customData) throws IOException, ChannelNotConnectedException {
        if (Double.isInfinite(level) || Double.isNaN(level)) {
            throw new IllegalArgumentException("Volume cannot be " + level);
        }
        requireSession();
        JSONObject json = request("SET_VOLUME", customData);
        try {
            json.put("volume", new JSONObject().put("level", level));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        send(of(callback), json);
    }

    public void setActiveTrackIds(RequestCallback callback, long[] trackIds) throws IOException, ChannelNotConnectedException {
        requireSession();
        JSONObject json = request("EDIT_TRACKS_INFO", null);
        try {
            JSONArray ids = new JSONArray();
            for (long id : trackIds) {
                ids.put(id);
            }
            json.put("activeTrackIds", ids);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        send(of(callback), json);
    }

    /**
     * This stub ignores the items and repeatMode arguments and never sends them, unlike the media
     * protocol's QUEUE_UPDATE request, which can carry both.
     */
    public void queueUpdate(RequestCallback callback, int currentItemId, long currentTimeMs, MediaQueueItem[] items, int jump, Integer repeatMode, JSONObject customData) throws IOException, ChannelNotConnectedException {
        requireSession();
        JSONObject json = request("QUEUE_UPDATE", customData);
        try {
            if (currentItemId != 0) {
                json.put("currentItemId", currentItemId);
            }
            if (currentTimeMs >= 0) {
                json.put("currentTime", currentTimeMs / 1000.0);
            }
            if (jump != 0) {
                json.put("jump", jump);
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        send(of(callback), json);
    }
}
