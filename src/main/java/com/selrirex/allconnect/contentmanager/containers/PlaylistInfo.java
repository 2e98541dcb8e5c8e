/*
 * Represents a playlist as a MediaContainer that adds no fields, so its parcel layout is exactly
 * the parent's. PlaylistInfoBuilder passes path, source uri, source type and child count up to
 * MediaContainerBuilder. It overrides two hooks: createContainer returns a fresh PlaylistInfo, and
 * getSelfBuilder returns the builder itself.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SourceType;

public class PlaylistInfo extends MediaContainer{

    private PlaylistInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static class PlaylistInfoBuilder extends MediaContainerBuilder{

        @Override
        protected MediaContainer createContainer() {
            return createPlaylist();
        }

        @Override
        protected MediaContainerBuilder getSelfBuilder() {
            return getBuilder();
        }

        public PlaylistInfoBuilder(String path, String sourceUri, SourceType sourceType, int childCount) {
            super(path, sourceUri, sourceType, childCount);
        }

        protected PlaylistInfoBuilder getBuilder() {
            return this;
        }

        protected PlaylistInfo createPlaylist() {
            return new PlaylistInfo();
        }
    }

    /**
     * Reading is left entirely to the parent, matching writeToParcel, which writes only through
     * the parent.
     */
    private PlaylistInfo(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<PlaylistInfo> CREATOR =
        new Parcelable.Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel source) {
            return new PlaylistInfo(source);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };
}
