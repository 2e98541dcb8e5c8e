// Stand-in for the vendor cast SDK's VideoInfo (width, height and HDR type of a video).
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.VideoInfoCreator;

public final class VideoInfo extends zza {
    public static final Parcelable.Creator CREATOR = new VideoInfoCreator();
    private final int width;
    private final int height;
    private final int hdrType;

    public VideoInfo(int width, int height, int hdrType) {
        this.width = width;
        this.height = height;
        this.hdrType = hdrType;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /** The HDR type. */
    public int gt() { return hdrType; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        VideoInfoCreator.writeToParcel(this, out, flags);
    }
}
