// Stand-in for the vendor cast SDK's MediaMetadata (typed key/value metadata and images of a media item).
package com.ralnedex.android.gms.cast;

import android.net.Uri;

import com.ralnedex.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM_TITLE = "albumName";

    private final int mediaType;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata() {
        this(MEDIA_TYPE_GENERIC);
    }

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Any key accepts a string here, unlike the SDK, whose putString throws
     * IllegalArgumentException when the key belongs to a non-string type.
     */
    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    /** The images, in the order added. */
    public List<WebImage> eP() {
        return images;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("metadataType", mediaType);
            for (Map.Entry<String, String> e : values.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            JSONArray array = new JSONArray();
            for (WebImage image : images) {
                array.put(new JSONObject().put("url", image.getUrl().toString()));
            }
            json.put("images", array);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static MediaMetadata fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MediaMetadata metadata = new MediaMetadata(json.optInt("metadataType", MEDIA_TYPE_GENERIC));
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            Object value = json.opt(key);
            if (value instanceof String) {
                metadata.putString(key, (String) value);
            }
        }
        JSONArray array = json.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject image = array.optJSONObject(i);
            if (image != null && image.has("url")) {
                metadata.addImage(new WebImage(Uri.parse(image.optString("url"))));
            }
        }
        return metadata;
    }
}
