/*
 * Holds the video-specific part of a media item, its duration, on top of the path kept by Media.
 * It parcels the parent's fields first and then the duration, and the Parcel constructor reads
 * them in that same order. VideoMediaBuilder, visible only inside the package, takes a duration
 * and a tag and passes the tag on as the path.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoMedia extends Media {

    private long duration;

    private VideoMedia(long duration, String path) {
        super(path);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent writes first because the Parcel constructor calls super(in) before it reads
        // the duration.
        super.writeToParcel(out, flags);
        out.writeLong(duration);
    }

    public static final Parcelable.Creator<VideoMedia> CREATOR =
            new Parcelable.Creator<VideoMedia>() {

                public VideoMedia createFromParcel(Parcel in) {
                    return new VideoMedia(in);
                }

                public VideoMedia[] newArray(int size) {
                    return new VideoMedia[size];
                }
            };

    private VideoMedia(Parcel in) {
        super(in);
        this.duration = in.readLong();
    }

    static class VideoMediaBuilder {
        private long mDuration;
        private String tag;

        public VideoMediaBuilder withDuration(long duration) {
            this.mDuration = duration;
            return this;
        }

        public VideoMediaBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public VideoMedia build(){
            return new VideoMedia(mDuration, tag);
        }
    }
}
