/*
 * Carries a playlist's info and its list of media items across a Parcel. writeToParcel writes the
 * playlist info, then the item count, then each item; the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both sides must change together.
 */
package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A <tt>Playlist</tt> instance to serialize and transfer playlist data between activities and services.
 */
public class PlaylistContainer implements Parcelable {
    private PlaylistInfo playlistInfo;

    private List<MediaInfo> mediaList;

    private PlaylistContainer(Parcel in) {
        playlistInfo = PlaylistInfo.CREATOR.createFromParcel(in);

        mediaList = new ArrayList<>();
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            mediaList.add(MediaInfo.CREATOR.createFromParcel(in));
        }
    }

    public static final Parcelable.Creator<PlaylistContainer> CREATOR = new Parcelable.Creator<PlaylistContainer>() {
        @Override
        public PlaylistContainer createFromParcel(Parcel in) {
            return new PlaylistContainer(in);
        }

        @Override
        public PlaylistContainer[] newArray(int size) {
            return new PlaylistContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        playlistInfo.writeToParcel(dest, flags);
        // A null list is written as count 0, so it comes back from the Parcel as an empty list
        // rather than null.
        dest.writeInt(mediaList != null ? mediaList.size() : 0);
        if (mediaList != null) {
            for (MediaInfo mediaInfo : mediaList) {
                mediaInfo.writeToParcel(dest, flags);
            }
        }
    }
}
