/*
 * Describes one subtitle track: its language, ISO code, optional IMDb id and frame rate, and one
 * uri per subtitle format. SubtitleInfoBuilder takes the three required values in its constructor
 * and the optional ones through chained calls before build(). The object parcels itself field by
 * field, writing the uri map as a count followed by format and uri pairs. MediaInfo keeps these
 * objects keyed by their ISO code.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SubtitleInfo implements Parcelable {
    private String language;
    private String isoCode;
    private String imdbId;
    private String fps;
    private Map<SubtitleFormat, String> uris;

    private SubtitleInfo(String language, String isoCode, Map<SubtitleFormat, String> uris, String imdbId, String fps) {
        this.language = language;
        this.isoCode = isoCode;
        this.uris = uris;
        this.imdbId = imdbId;
        this.fps = fps;
    }

    /**
     * Reads in the exact order writeToParcel writes: language, ISO code, the uri pairs, IMDb id,
     * then fps.
     */
    private SubtitleInfo(Parcel in) {
        this.language = in.readString();
        this.isoCode = in.readString();

        int size = in.readInt();
        HashMap<SubtitleFormat, String> map = new HashMap<>();
        for (int i = 0; i < size; i++){
            String format;
            String uri;

            format = in.readString();
            uri = in.readString();
            // Formats are written as their lowercase extension from toString(), so they are
            // upper-cased to match the constant names: "srt" becomes "SRT" and so
            // SubtitleFormat.SRT.
            map.put(SubtitleFormat.valueOf(format.toUpperCase()), uri);
        }
        this.uris = map;

        this.imdbId = in.readString();
        this.fps = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(language);
        out.writeString(isoCode);
        // The uri map must be non-null here; its size tells the reader how many format and uri
        // pairs follow.
        out.writeInt(uris.size());
        for (Map.Entry<SubtitleFormat, String> entry: uris.entrySet()) {
            out.writeString(entry.getKey().toString());
            out.writeString(entry.getValue());
        }
        out.writeString(imdbId);
        out.writeString(fps);
    }

    public static final Creator<SubtitleInfo> CREATOR =
        new Parcelable.Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    public String getFps() {
        return fps;
    }

    public String getLanguage() {
        return language;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public Map<SubtitleFormat, String> getUris() {
        return uris;
    }



    public static class SubtitleInfoBuilder {

        private String language;
        private String isoCode;
        private String imdbId;
        private Map<SubtitleFormat, String> uris;
        private String fps;

        public SubtitleInfoBuilder(String language, String isoCode, Map<SubtitleFormat, String> uris) {
            this.language = language;
            this.isoCode = isoCode;
            // The map is stored as the same object the caller passed, not a copy.
            this.uris = uris;
        }

        public SubtitleInfoBuilder withImdbId (String imdbId) {
            this.imdbId = imdbId;
            return this;
        }

        public SubtitleInfoBuilder withFps (String fps) {
            this.fps = fps;
            return this;
        }

        public SubtitleInfo build() {
            return new SubtitleInfo(language, isoCode, uris, imdbId, fps);
        }
    }


    @Override
    public String toString() {

        // Each format appears as its extension and uri, for example "srt, <uri>; ", inside braces.
        String uriLists = "{";
        for (Map.Entry<SubtitleFormat, String> entry : uris.entrySet()) {
            uriLists += entry.getKey().toString() + ", " + entry.getValue() + "; ";
        }
        uriLists += "}";

        return  "language=" + language + "; " +
                "ISO649=" + isoCode + "; " +
                "ImdbID=" + imdbId + "; " +
                "fps=" + fps + "; " +
                "uris=" + uriLists;
    }

    /**
     * Each constant carries its file extension, which toString returns and the parcel uses as the
     * format's name.
     */
    public enum SubtitleFormat{
        VTT("vtt"),
        SRT("srt");

        private String extension;
        SubtitleFormat(String extension) {
            this.extension = extension;
        }

        @Override
        public String toString() {
            return extension;
        }
    }
}
