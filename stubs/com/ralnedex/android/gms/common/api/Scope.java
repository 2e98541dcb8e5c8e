// Stand-in for the vendor SDK's Scope (an OAuth scope name, parcelable).
package com.ralnedex.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

public final class Scope extends zza {
    public static final Parcelable.Creator<Scope> CREATOR = new Parcelable.Creator<Scope>() {
        @Override
        public Scope createFromParcel(Parcel in) {
            return new Scope(in.readString());
        }

        @Override
        public Scope[] newArray(int size) {
            return new Scope[size];
        }
    };
    private final String uri;

    /**
     * The SDK's Scope rejects an empty uri and compares scopes by it; this stub does neither.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
    }

    @Override
    public String toString() {
        return uri;
    }
}
