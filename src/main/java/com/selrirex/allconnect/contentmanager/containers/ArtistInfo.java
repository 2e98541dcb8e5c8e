/*
 * Artist metadata on top of MediaContainer, adding album and track counts. Both constructors are
 * private, so instances come only from the builder or from a parcel.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

import unnamed.SourceType;

public class ArtistInfo extends MediaContainer {

    private int trackCount;
    private int albumCount;

    /**
     * Both counts stay 0 until the builder sets them.
     */
    private ArtistInfo() {
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then albumCount before trackCount. The Parcel constructor reads
        // in exactly this order, so swapping either side would exchange the two counts.
        super.writeToParcel(dest, flags);
        dest.writeInt(albumCount);
        dest.writeInt(trackCount);
    }

    private ArtistInfo(Parcel in) {
        super(in);
        this.albumCount = in.readInt();
        this.trackCount = in.readInt();
    }

    /**
     * Example: an artist with 3 albums and 40 tracks is written as the base fields, then 3, then
     * 40, and is rebuilt with the same counts.
     */
    public static final Creator<ArtistInfo> CREATOR = new Creator<ArtistInfo>() {
        public ArtistInfo createArtistInfo(Parcel source) {
            return new ArtistInfo(source);
        }

        public ArtistInfo[] newArtistInfoArray(int size) {
            return new ArtistInfo[size];
        }

        @Override
        public ArtistInfo createFromParcel(Parcel source) {
            return createArtistInfo(source);
        }

        @Override
        public ArtistInfo[] newArray(int size) {
            return newArtistInfoArray(size);
        }
    };

    public static class ArtistInfoBuilder extends MediaContainerBuilder<ArtistInfo, ArtistInfoBuilder> {

        public ArtistInfoBuilder(String id, String title, SourceType type, int size) {
            super(id, title, type, size);
        }

        protected ArtistInfo createContainer() {
            return new ArtistInfo();
        }

        protected ArtistInfoBuilder getSelfBuilder() {
            return self();
        }

        protected ArtistInfoBuilder self() {
            return this;
        }

        /**
         * Returns this, the same object as selfBuilder, so it chains the same way as the base
         * methods. It writes into the container that already exists, so changes made after build
         * reach the built artist.
         */
        public ArtistInfoBuilder withTrackCount(int trackCount) {
            this.container.trackCount = trackCount;
            return this;
        }

        public ArtistInfoBuilder withAlbumCount(int albumCount) {
            this.container.albumCount = albumCount;
            return this;
        }
    }
}
