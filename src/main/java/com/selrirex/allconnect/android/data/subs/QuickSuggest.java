/*
 * Holds one movie suggestion made of six strings, built either from a response map by MapFactory
 * or from a Parcel through CREATOR. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order, and toString prints them under the same keys the map uses.
 */
package com.selrirex.allconnect.android.data.subs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class QuickSuggest implements Parcelable {

    private final String movieName;
    private final String movieYear;
    private final String movieKind;
    private final String imdbId;
    private final String imdbRating;
    private final String subtitlesFound;

    /**
     * Private, so instances come only from MapFactory or a Parcel; a field is null whenever its
     * key is absent from the map, since HashMap.get returns null for missing keys.
     */
    private QuickSuggest(String movieName, String movieYear, String movieKind, String imdbId, String imdbRating, String subtitlesFound) {
        this.movieName = movieName;
        this.movieYear = movieYear;
        this.movieKind = movieKind;
        this.imdbId = imdbId;
        this.imdbRating = imdbRating;
        this.subtitlesFound = subtitlesFound;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(movieName);
        dest.writeString(movieYear);
        dest.writeString(movieKind);
        dest.writeString(imdbId);
        dest.writeString(imdbRating);
        dest.writeString(subtitlesFound);
    }

    /**
     * Reads the six strings back by position only, because the Parcel stores no names; adding or
     * reordering a field means changing writeToParcel in step.
     */
    private QuickSuggest(Parcel in) {
        this.movieName = in.readString();
        this.movieYear = in.readString();
        this.movieKind = in.readString();
        this.imdbId = in.readString();
        this.imdbRating = in.readString();
        this.subtitlesFound = in.readString();

    }

    public static final Creator<QuickSuggest> CREATOR = new Creator<QuickSuggest>() {
        @Override
        public QuickSuggest createFromParcel(Parcel in) {
            return new QuickSuggest(in);
        }

        @Override
        public QuickSuggest[] newArray(int size) {
            return new QuickSuggest[size];
        }
    };

    public String getMovieName() {
        return movieName;
    }

    public String getMovieYear() {
        return movieYear;
    }

    public String getImdbId() {
        return imdbId;
    }

    public static class MapFactory {
        /**
         * Copies six values out of the map by key; the map itself is not kept, so later changes to
         * it don't reach the suggestion.
         */
        public QuickSuggest fromMap(java.util.HashMap<String, String> response) {
            return new QuickSuggest(
                    response.get("MovieName"),
                    response.get("MovieYear"),
                    response.get("MovieKind"),
                    response.get("IDMovieIMDB"),
                    response.get("MovieImdbRating"),
                    response.get("SubtitlesFound")
            );
        }
    }

    /**
     * A null field prints as the text null, for example MovieKind=null when that key was missing
     * from the map.
     */
    @Override
    public String toString() {
        return "MovieName=" + movieName +
                ",MovieYear=" + movieYear +
                ",MovieKind=" + movieKind +
                ",IDMovieIMDB=" + imdbId +
                ",MovieImdbRating=" + imdbRating +
                ",SubtitlesFound=" + subtitlesFound;
    }
}
