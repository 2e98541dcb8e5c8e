// Stand-in for the vendor cast SDK's MediaTrack (a text, audio or video track of a media item).
package com.ralnedex.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.MediaTrackCreator;

/**
 * Unlike the cast SDK's MediaTrack, which is built with a Builder and changed through setters,
 * this stub fixes each field in its constructor; only the custom data field can be reassigned.
 */
public final class MediaTrack extends zza {
    public static final Parcelable.Creator CREATOR = new MediaTrackCreator();
    private final long id;
    private final int type;
    private final String contentId;
    private final String contentType;
    private final String name;
    private final String language;
    private final int subtype;
    /** Custom data as JSON text. */
    public String lN;

    public MediaTrack(long id, int type, String contentId, String contentType, String name, String language, int subtype, String customData) {
        this.id = id;
        this.type = type;
        this.contentId = contentId;
        this.contentType = contentType;
        this.name = name;
        this.language = language;
        this.subtype = subtype;
        this.lN = customData;
    }

    public long getId() { return id; }
    public int getType() { return type; }
    /** The track's content id. */
    public String fq() { return contentId; }
    public String getContentType() { return contentType; }
    public String getName() { return name; }
    public String getLanguage() { return language; }
    public int getSubtype() { return subtype; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        MediaTrackCreator.writeToParcel(this, out, flags);
    }
}
