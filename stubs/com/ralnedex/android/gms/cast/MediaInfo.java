// Stand-in for the vendor cast SDK's MediaInfo (what a receiver loads: content id and type, stream type, metadata, duration, tracks, ad breaks).
package com.ralnedex.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_BUFFERED;
    private String contentType;
    private MediaMetadata metadata;
    private long duration = -1;
    private List<MediaTrack> tracks;
    private List<AdBreakInfo> adBreaks;

    public MediaInfo(String contentId) {
        if (contentId == null) {
            throw new IllegalArgumentException("content ID cannot be null");
        }
        this.contentId = contentId;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.duration = duration;
            return this;
        }

        /**
         * build never validates here. The SDK throws IllegalArgumentException when the content
         * type is empty or no valid stream type was set, but in this stub the stream type simply
         * defaults to buffered.
         */
        public MediaInfo build() {
            return info;
        }
    }

    public String getContentId() { return contentId; }
    public int getStreamType() { return streamType; }
    public String getContentType() { return contentType; }
    public MediaMetadata getMetadata() { return metadata; }
    /** The metadata. */
    public MediaMetadata fr() { return metadata; }
    /** The stream duration in milliseconds, -1 when unknown. */
    public long fs() { return duration; }
    public long getStreamDuration() { return duration; }
    /** The media tracks, or null. */
    public List<MediaTrack> ft() { return tracks; }
    public List<AdBreakInfo> getAdBreaks() { return adBreaks; }
    /** Replaces the ad breaks. */
    public void k(List<AdBreakInfo> adBreaks) { this.adBreaks = adBreaks; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", contentId);
            json.put("streamType", streamType == STREAM_TYPE_LIVE ? "LIVE" : streamType == STREAM_TYPE_NONE ? "NONE" : "BUFFERED");
            json.putOpt("contentType", contentType);
            if (metadata != null) {
                json.put("metadata", metadata.toJson());
            }
            if (duration >= 0) {
                json.put("duration", duration / 1000.0);
            }
            if (tracks != null) {
                JSONArray array = new JSONArray();
                for (MediaTrack track : tracks) {
                    // Each track entry holds only id, type, content id and type, name and
                    // language. The SDK's track JSON also carries the subtype and custom data, so
                    // both are lost here, and fromJson gives each track it reads subtype 0 and
                    // null custom data.
                    array.put(new JSONObject().put("trackId", track.getId()).put("type", track.getType())
                            .putOpt("trackContentId", track.fq()).putOpt("trackContentType", track.getContentType())
                            .putOpt("name", track.getName()).putOpt("language", track.getLanguage()));
                }
                json.put("tracks", array);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static MediaInfo fromJson(JSONObject json) {
        if (json == null || !json.has("contentId")) {
            return null;
        }
        MediaInfo info = new MediaInfo(json.optString("contentId"));
        String type = json.optString("streamType", "BUFFERED");
        info.streamType = "LIVE".equals(type) ? STREAM_TYPE_LIVE : "NONE".equals(type) ? STREAM_TYPE_NONE : STREAM_TYPE_BUFFERED;
        info.contentType = json.optString("contentType", null);
        info.metadata = MediaMetadata.fromJson(json.optJSONObject("metadata"));
        info.duration = json.has("duration") ? (long) (json.optDouble("duration") * 1000) : -1;
        JSONArray array = json.optJSONArray("tracks");
        if (array != null) {
            info.tracks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.optJSONObject(i);
                if (t != null) {
                    info.tracks.add(new MediaTrack(t.optLong("trackId"), t.optInt("type"), t.optString("trackContentId", null),
                            t.optString("trackContentType", null), t.optString("name", null), t.optString("language", null), 0, null));
                }
            }
        }
        return info;
    }
}
