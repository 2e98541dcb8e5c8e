/*
 * An AlbumInfo that adds a cloud URL and keeps its own description. Both are parcelled after every
 * AlbumInfo field and are set through a dedicated builder.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

import java.io.Serializable;

import unnamed.SourceType;

public class CloudAlbumInfo extends AlbumInfo implements Serializable {
    /**
     * This field hides AlbumInfo's description. The getDescription override returns this one and
     * the builder sets only this one, so the inherited field keeps whatever value it had, null by
     * default.
     */
    private String description;
    private String cloudUrl;

    private CloudAlbumInfo() {

    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: the MediaContainer fields, AlbumInfo's artUrl and description, then
        // cloudUrl and this class's description. The Parcel constructor reads the last two in the
        // same order after super(in) has consumed the rest.
        super.writeToParcel(dest, flags);
        dest.writeString(cloudUrl);
        dest.writeString(description);
    }

    private CloudAlbumInfo(Parcel in) {
        super(in);
        this.cloudUrl = in.readString();
        this.description = in.readString();
    }

    public static final Creator<CloudAlbumInfo> CREATOR = new Creator<CloudAlbumInfo>() {
        public CloudAlbumInfo createCloudAlbumInfo(Parcel source) {
            return new CloudAlbumInfo(source);
        }

        public CloudAlbumInfo[] newCloudAlbumInfoArray(int size) {
            return new CloudAlbumInfo[size];
        }

        @Override
        public CloudAlbumInfo createFromParcel(Parcel source) {
            return createCloudAlbumInfo(source);
        }

        @Override
        public CloudAlbumInfo[] newArray(int size) {
            return newCloudAlbumInfoArray(size);
        }
    };


    /**
     * Extends MediaContainerBuilder directly rather than AlbumInfoBuilder, so it has no
     * withArtUrl; an art URL can only be given with setArtUrl after build.
     */
    public static class CloudAlbumInfoBuilder extends MediaContainerBuilder<CloudAlbumInfo, CloudAlbumInfoBuilder> {

        public CloudAlbumInfoBuilder(String id, String title, SourceType type, int size) {
            super(id, title, type, size);
        }

        @Override
        protected CloudAlbumInfo createContainer() {
            return new CloudAlbumInfo();
        }

        @Override
        protected CloudAlbumInfoBuilder getSelfBuilder() {
            return self();
        }

        protected CloudAlbumInfoBuilder self() {
            return this;
        }

        public CloudAlbumInfoBuilder withCloudUrl(String cloudUrl) {
            container.cloudUrl = cloudUrl;
            return this.selfBuilder;
        }

        public CloudAlbumInfoBuilder withDescription(String description) {
            container.description = description;
            return this.selfBuilder;
        }

    }
}
