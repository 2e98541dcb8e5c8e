/*
 * Album metadata on top of MediaContainer, adding a description and an art URL. The builder's base
 * constructor creates the instance up front, so each with-method writes straight into it and build
 * hands that same object back.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

import unnamed.SourceType;

/**
 * Album container. It parcels MediaContainer's fields first, then artUrl and description.
 */
public class AlbumInfo extends MediaContainer {
    protected String description;
    /**
     * Volatile, so a value set through setArtUrl on one thread is seen by others. Description
     * has no such guarantee.
     */
    protected volatile String artUrl;

    /**
     * Protected so the builder and subclasses can start from an empty instance that is filled in
     * afterwards.
     */
    protected AlbumInfo() {
    }

    public String getDescription() {
        return description;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order artUrl, description must match the Parcel constructor. CloudAlbumInfo
        // appends its own fields after these.
        dest.writeString(artUrl);
        dest.writeString(description);
    }

    /**
     * Lets super(in) consume the base fields, then reads artUrl and description in the order they
     * were written. The constructor is protected so CloudAlbumInfo can chain its own reads after
     * these.
     */
    protected AlbumInfo(Parcel in) {
        super(in);
        this.artUrl = in.readString();
        this.description = in.readString();
    }

    /**
     * Always produces a plain AlbumInfo. Data written by a subclass must therefore be read with
     * that subclass's CREATOR, or its extra fields stay unread in the parcel.
     */
    public static final Creator<AlbumInfo> CREATOR = new Creator<AlbumInfo>() {
        public AlbumInfo createAlbumInfo(Parcel source) {
            return new AlbumInfo(source);
        }

        public AlbumInfo[] newAlbumInfoArray(int size) {
            return new AlbumInfo[size];
        }

        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return createAlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return newAlbumInfoArray(size);
        }
    };

    public static class AlbumInfoBuilder extends MediaContainerBuilder<AlbumInfo, AlbumInfoBuilder> {

        public AlbumInfoBuilder(String id, String title, SourceType type, int size) {
            super(id, title, type, size);
        }

        /**
         * Called from the MediaContainerBuilder constructor to make the instance that this builder
         * fills and build returns.
         */
        protected AlbumInfo createContainer() {
            return new AlbumInfo();
        }

        /**
         * Also called from the base constructor; it returns this, which becomes selfBuilder.
         */
        protected AlbumInfoBuilder getSelfBuilder() {
            return self();
        }

        protected AlbumInfoBuilder self() {
            return this;
        }

        /**
         * Writes directly into the container, so calling it after build still changes the album
         * that was already built.
         */
        public AlbumInfoBuilder withArtUrl(String artUrl) {
            this.container.artUrl = artUrl;
            return this.selfBuilder;
        }

        public AlbumInfoBuilder withDescription(String description) {
            this.container.description = description;
            return this.selfBuilder;
        }
    }
}
