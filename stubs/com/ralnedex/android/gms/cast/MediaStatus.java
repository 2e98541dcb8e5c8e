// Stand-in for the vendor cast SDK's MediaStatus (the receiver's reported player state, position, volume, media and queue).
package com.ralnedex.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private long mediaSessionId;
    private MediaInfo mediaInfo;
    private int playerState = PLAYER_STATE_UNKNOWN;
    private int idleReason = IDLE_REASON_NONE;
    private long streamPosition;
    private double volume;
    private boolean muted;
    private long[] activeTrackIds;
    private int currentItemId;
    private int repeatMode;
    private final List<MediaQueueItem> queueItems = new ArrayList<>();
    private boolean playingAd;
    private AdBreakClipInfo currentAdBreakClip;

    /** Reads one entry of a receiver MEDIA_STATUS message; media is kept from the previous status when absent. */
    public static MediaStatus fromJson(JSONObject json, MediaInfo previousMedia) {
        MediaStatus status = new MediaStatus();
        status.mediaSessionId = json.optLong("mediaSessionId");
        String state = json.optString("playerState", "IDLE");
        status.playerState = "PLAYING".equals(state) ? PLAYER_STATE_PLAYING : "PAUSED".equals(state) ? PLAYER_STATE_PAUSED
                : "BUFFERING".equals(state) ? PLAYER_STATE_BUFFERING : "IDLE".equals(state) ? PLAYER_STATE_IDLE : PLAYER_STATE_UNKNOWN;
        String reason = json.optString("idleReason", "");
        status.idleReason = "FINISHED".equals(reason) ? IDLE_REASON_FINISHED : "CANCELLED".equals(reason) ? IDLE_REASON_CANCELED : IDLE_REASON_NONE;
        status.streamPosition = (long) (json.optDouble("currentTime", 0) * 1000);
        JSONObject volume = json.optJSONObject("volume");
        if (volume != null) {
            status.volume = volume.optDouble("level", 0);
            status.muted = volume.optBoolean("muted");
        }
        MediaInfo media = MediaInfo.fromJson(json.optJSONObject("media"));
        status.mediaInfo = media != null ? media : previousMedia;
        JSONArray tracks = json.optJSONArray("activeTrackIds");
        if (tracks != null) {
            status.activeTrackIds = new long[tracks.length()];
            for (int i = 0; i < tracks.length(); i++) {
                status.activeTrackIds[i] = tracks.optLong(i);
            }
        }
        status.currentItemId = json.optInt("currentItemId");
        status.repeatMode = "REPEAT_ALL".equals(json.optString("repeatMode")) ? 1 : 0;
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                status.queueItems.add(new MediaQueueItem(item.optInt("itemId"), MediaInfo.fromJson(item.optJSONObject("media"))));
            }
        }
        return status;
    }

    public long getMediaSessionId() { return mediaSessionId; }
    public MediaInfo getMediaInfo() { return mediaInfo; }
    /** The player state (PLAYER_STATE_*). */
    public int fK() { return playerState; }
    /** The idle reason (IDLE_REASON_*). */
    public int fL() { return idleReason; }
    public long getStreamPosition() { return streamPosition; }
    public double getStreamVolume() { return volume; }
    public boolean isMute() { return muted; }
    /** The active track ids, or null. */
    public long[] fH() { return activeTrackIds; }
    /** The current queue item id, 0 when there is no queue. */
    public int fR() { return currentItemId; }
    /** The current queue item id, 0 when there is no queue. */
    public int fS() { return currentItemId; }
    /** The repeat mode, 0 when off. */
    public int fU() { return repeatMode; }
    /** The number of queue items. */
    public int fV() { return queueItems.size(); }
    /** True for a live stream. */
    public boolean fW() { return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE; }
    /** The queue item of the given id, or null. */
    public MediaQueueItem am(int itemId) {
        for (MediaQueueItem item : queueItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }
    /** The queue index of the given item id, or null. */
    public Integer ao(int itemId) {
        for (int i = 0; i < queueItems.size(); i++) {
            if (queueItems.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return null;
    }
    public boolean isPlayingAd() { return playingAd; }
    /** Sets whether an ad plays. */
    public void x(boolean playingAd) { this.playingAd = playingAd; }
    public AdBreakClipInfo getCurrentAdBreakClip() { return currentAdBreakClip; }
}
