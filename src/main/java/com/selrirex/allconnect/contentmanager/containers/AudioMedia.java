/*
 * An audio Media item holding artist, album, duration and track number. It is created through a
 * package-private builder and moved between components as a Parcelable laid out as path first,
 * then these four fields.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

public class AudioMedia extends Media {
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * without the getters.
     */
    String artist;
    String album;
    long duration;
    int trackNumber;

    private AudioMedia(String artist, String album, long duration, String path, int trackNumber) {
        super(path);
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Duration is the only field with a setter, so it can change after construction; the next
     * writeToParcel carries the new value.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base path, the write order must stay artist, album, duration, trackNumber to
        // match the Parcel constructor below.
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(duration);
        dest.writeInt(trackNumber);
    }

    private AudioMedia(Parcel in) {
        super(in);
        this.artist = in.readString();
        this.album = in.readString();
        this.duration = in.readLong();
        this.trackNumber = in.readInt();
    }

    public static final Creator<AudioMedia> CREATOR = new Creator<AudioMedia>() {
        public AudioMedia createAudioMedia(Parcel source) {
            return new AudioMedia(source);
        }

        public AudioMedia[] newAudioMediaArray(int size) {
            return new AudioMedia[size];
        }

        @Override
        public AudioMedia createFromParcel(Parcel source) {
            return createAudioMedia(source);
        }

        @Override
        public AudioMedia[] newArray(int size) {
            return newAudioMediaArray(size);
        }
    };


    /**
     * Collects values and makes a new AudioMedia on each build call, so one builder can produce
     * several independent items. Strings left unset stay null and numbers stay 0.
     */
    static class AudioMediaBuilder {
        private String path;
        private String artist;
        private String album;
        private long duration;
        private int trackNumber;

        public AudioMediaBuilder withAlbum(String album) {
            this.album = album;
            return this;
        }

        public AudioMediaBuilder withArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public AudioMediaBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AudioMediaBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public AudioMediaBuilder withTrackNumber(int trackNumber) {
            this.trackNumber = trackNumber;
            return this;
        }

        public AudioMedia build() {
            return new AudioMedia(artist, album, duration, path, trackNumber);
        }

    }
}
