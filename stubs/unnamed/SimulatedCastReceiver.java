// Stand-in for a cast receiver device (the remote end of CastClient): runs one receiver app at a
// time and, on the media namespace, keeps and reports media state as a device would (loaded item,
// playing/paused/idle, position, volume, mute); a load of a media type its player does not decode
// is refused.
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SimulatedCastReceiver {
    public static final String MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media";

    /** Something connected to the receiver that gets its outgoing messages. */
    public interface Sender {
        void onReceiverMessage(String namespace, String message);

        void onApplicationStopped(int statusCode);

        void onVolumeChanged(double level, boolean muted);
    }

    private static final Map<String, SimulatedCastReceiver> RUNNING = new ConcurrentHashMap<>();

    /** The media types the receiver's player decodes; a load of any other type is refused. */
    private static final List<String> PLAYABLE = Arrays.asList("video/mp4", "video/webm", "video/mp2t",
            "audio/mpeg", "audio/mp4", "audio/aac", "audio/flac", "audio/ogg", "audio/wav", "audio/webm",
            "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp",
            "application/x-mpegurl", "application/vnd.apple.mpegurl", "application/dash+xml");

    private final String deviceId;
    private final String friendlyName;
    private final List<Sender> senders = new ArrayList<>();
    private String runningAppId;
    private String sessionId;
    private double volume = 1.0;
    private boolean muted;
    private JSONObject media;
    private long mediaSessionId;
    private String playerState = "IDLE";
    private String idleReason;
    private long positionMs;
    private long positionBase = -1;

    /** The device's own clock (ms), so the receiver also runs outside Android. */
    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    private SimulatedCastReceiver(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /**
     * Switches a receiver on inside this process: the MediaRouter stand-in lists it and
     * CastClient reaches it directly until stopped.
     */
    public static SimulatedCastReceiver start(String deviceId, String friendlyName) {
        SimulatedCastReceiver receiver = create(deviceId, friendlyName);
        RUNNING.put(deviceId, receiver);
        return receiver;
    }

    /** A receiver that is not listed in this process (one served over the network). */
    public static SimulatedCastReceiver create(String deviceId, String friendlyName) {
        return new SimulatedCastReceiver(deviceId, friendlyName);
    }

    public static void stop(String deviceId) {
        RUNNING.remove(deviceId);
    }

    public static SimulatedCastReceiver find(String deviceId) {
        return deviceId == null ? null : RUNNING.get(deviceId);
    }

    public static List<SimulatedCastReceiver> running() {
        return new ArrayList<>(RUNNING.values());
    }

    public String getDeviceId() { return deviceId; }
    public String getFriendlyName() { return friendlyName; }

    public synchronized void attach(Sender sender) {
        if (!senders.contains(sender)) {
            senders.add(sender);
        }
    }

    public synchronized void detach(Sender sender) {
        senders.remove(sender);
    }

    // ---- receiver apps ----

    /** Starts the app (or joins it when it runs and no relaunch is asked); returns the session id. */
    public synchronized String launch(String appId, boolean relaunchIfRunning) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId");
        }
        if (appId.equals(runningAppId) && !relaunchIfRunning) {
            return sessionId;
        }
        // Replacing the running app with another, or relaunching it, reaches no attached sender
        // here; on a real receiver, the senders connected to the app that was running are told
        // that it has stopped.
        resetMedia();
        runningAppId = appId;
        sessionId = UUID.randomUUID().toString();
        return sessionId;
    }

    public synchronized String join(String sessionIdOrEmpty) {
        if (runningAppId == null) {
            return null;
        }
        if (sessionIdOrEmpty != null && !sessionIdOrEmpty.isEmpty() && !sessionIdOrEmpty.equals(sessionId)) {
            return null;
        }
        return sessionId;
    }

    public void stopApplication(String sessionIdOrNull) {
        List<Sender> targets;
        synchronized (this) {
            if (runningAppId == null || (sessionIdOrNull != null && !sessionIdOrNull.equals(sessionId))) {
                return;
            }
            runningAppId = null;
            sessionId = null;
            resetMedia();
            targets = new ArrayList<>(senders);
        }
        for (Sender s : targets) {
            s.onApplicationStopped(0);
        }
    }

    public synchronized String getRunningAppId() { return runningAppId; }
    public synchronized String getSessionId() { return sessionId; }

    // ---- device volume ----

    public void setDeviceVolume(double level, boolean mute) {
        List<Sender> targets;
        synchronized (this) {
            volume = Math.max(0, Math.min(1, level));
            muted = mute;
            targets = new ArrayList<>(senders);
        }
        for (Sender s : targets) {
            s.onVolumeChanged(volume, muted);
        }
    }

    public synchronized double getVolume() { return volume; }
    public synchronized boolean isMuted() { return muted; }

    // ---- media ----

    private void resetMedia() {
        media = null;
        playerState = "IDLE";
        idleReason = null;
        positionMs = 0;
        positionBase = -1;
    }

    private void settle() {
        if ("PLAYING".equals(playerState) && positionBase >= 0) {
            long now = now();
            positionMs += now - positionBase;
            positionBase = now;
            long duration = media == null ? -1 : (long) (media.optDouble("duration", -1) * 1000);
            if (duration > 0 && positionMs >= duration) {
                positionMs = duration;
                playerState = "IDLE";
                idleReason = "FINISHED";
                positionBase = -1;
            }
        }
    }

    public synchronized String getLoadedContentId() {
        return media == null ? null : media.optString("contentId", null);
    }

    public synchronized String getPlayerState() {
        settle();
        return playerState;
    }

    public synchronized long getPositionMs() {
        settle();
        return positionMs;
    }

    /**
     * Handles one message sent by an app. The requesting sender gets the reply under its request
     * id; a status change also goes to every other attached sender, under request id 0.
     */
    public void receive(String namespace, String message, Sender from) {
        if (!MEDIA_NAMESPACE.equals(namespace)) {
            return;
        }
        String reply;
        List<Sender> targets;
        synchronized (this) {
            reply = handleMedia(message);
            targets = new ArrayList<>(senders);
        }
        if (reply == null) {
            return;
        }
        String broadcast = null;
        try {
            JSONObject json = new JSONObject(reply);
            if ("MEDIA_STATUS".equals(json.optString("type"))) {
                broadcast = json.put("requestId", 0).toString();
            }
        } catch (JSONException ignored) {
        }
        if (from != null) {
            from.onReceiverMessage(namespace, reply);
        }
        for (Sender s : targets) {
            if (s != from && broadcast != null) {
                s.onReceiverMessage(namespace, broadcast);
            }
        }
    }

    private String handleMedia(String message) {
        try {
            JSONObject request = new JSONObject(message);
            String type = request.optString("type");
            long requestId = request.optLong("requestId");
            if (runningAppId == null) {
                return error(requestId, "INVALID_PLAYER_STATE", "no receiver app");
            }
            settle();
            switch (type) {
                case "LOAD":
                    media = request.optJSONObject("media");
                    if (media == null) {
                        return error(requestId, "LOAD_FAILED", "no media");
                    }
                    String contentType = media.optString("contentType", null);
                    if (contentType != null && !PLAYABLE.contains(contentType.toLowerCase(Locale.ROOT))) {
                        resetMedia();
                        return error(requestId, "LOAD_FAILED", "cannot play " + contentType);
                    }
                    mediaSessionId++;
                    positionMs = (long) (request.optDouble("currentTime", 0) * 1000);
                    idleReason = null;
                    playerState = request.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED";
                    positionBase = "PLAYING".equals(playerState) ? now() : -1;
                    break;
                case "PLAY":
                    if (media == null) {
                        return error(requestId, "INVALID_REQUEST", "no media");
                    }
                    if (!"PLAYING".equals(playerState)) {
                        if ("IDLE".equals(playerState)) {
                            positionMs = 0;
                        }
                        playerState = "PLAYING";
                        idleReason = null;
                        positionBase = now();
                    }
                    break;
                case "PAUSE":
                    if (media == null) {
                        return error(requestId, "INVALID_REQUEST", "no media");
                    }
                    playerState = "PAUSED";
                    positionBase = -1;
                    break;
                case "STOP":
                    media = null;
                    playerState = "IDLE";
                    idleReason = "CANCELLED";
                    positionMs = 0;
                    positionBase = -1;
                    break;
                case "SEEK":
                    if (media == null) {
                        return error(requestId, "INVALID_REQUEST", "no media");
                    }
                    positionMs = Math.max(0, (long) (request.optDouble("currentTime", 0) * 1000));
                    if ("PLAYBACK_PAUSE".equals(request.optString("resumeState"))) {
                        playerState = "PAUSED";
                    } else if ("PLAYBACK_START".equals(request.optString("resumeState"))) {
                        playerState = "PLAYING";
                    }
                    positionBase = "PLAYING".equals(playerState) ? now() : -1;
                    break;
                // Here this media-namespace request changes the device volume and calls no
                // sender's onVolumeChanged. On a real receiver, this request sets the stream
                // volume, which is reported in the media status.
                case "SET_VOLUME":
                    JSONObject v = request.optJSONObject("volume");
                    if (v != null) {
                        if (v.has("level")) {
                            volume = Math.max(0, Math.min(1, v.optDouble("level")));
                        }
                        if (v.has("muted")) {
                            muted = v.optBoolean("muted");
                        }
                    }
                    break;
                case "GET_STATUS":
                    break;
                default:
                    return error(requestId, "INVALID_REQUEST", "unknown type " + type);
            }
            return status(requestId);
        } catch (JSONException e) {
            return null;
        }
    }

    private String error(long requestId, String type, String reason) throws JSONException {
        return new JSONObject().put("type", type).put("requestId", requestId).put("reason", reason).toString();
    }

    private String status(long requestId) throws JSONException {
        // A real media status entry also carries playbackRate and supportedMediaCommands; this one
        // has neither, so a sender reading them finds them missing.
        JSONObject entry = new JSONObject();
        entry.put("mediaSessionId", mediaSessionId);
        entry.put("playerState", playerState);
        if (idleReason != null) {
            entry.put("idleReason", idleReason);
        }
        entry.put("currentTime", positionMs / 1000.0);
        entry.put("volume", new JSONObject().put("level", volume).put("muted", muted));
        if (media != null) {
            entry.put("media", media);
        }
        return new JSONObject().put("type", "MEDIA_STATUS").put("requestId", requestId)
                .put("status", new JSONArray().put(entry)).toString();
    }
}
