/*
 * An image Media item with an orientation and a MIME type. It is built by a package-private
 * builder and parcelled as path, orientation, MIME type.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

public class ImageMedia extends Media {
    private int orientation;
    private String mimeType;

    /**
     * Private, so apart from the parcel path the builder is the only way to create one.
     */
    private ImageMedia(int orientation, String mimeType, String path) {
        super(path);
        this.orientation = orientation;
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // orientation is written before mimeType; the Parcel constructor reads them in that order
        // after Media has read path.
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
        dest.writeString(mimeType);
    }

    private ImageMedia(Parcel in) {
        super(in);
        this.orientation = in.readInt();
        this.mimeType = in.readString();
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        public ImageMedia createImageMedia(Parcel source) {
            return new ImageMedia(source);
        }

        public ImageMedia[] newImageMediaArray(int size) {
            return new ImageMedia[size];
        }

        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return createImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return newImageMediaArray(size);
        }
    };

    /**
     * Each build call returns a new ImageMedia from the current values. When not set, orientation
     * defaults to 0 and the strings to null.
     */
    static class ImageMediaBuilder {
        private String path;
        private int orientation;
        private String mimeType;

        public ImageMediaBuilder withOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ImageMediaBuilder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public ImageMediaBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public ImageMedia build() {
            return new ImageMedia(orientation, mimeType, path);
        }
    }
}
