// Stand-in for the vendor SDK's internal one-String parcelable (zzyl).
package com.ralnedex.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.SingleStringParcelCreator;

/**
 * Keeps one string, handed out by rD and written by SingleStringParcelCreator.
 */
public class zzyl extends zza {
    public static final Parcelable.Creator CREATOR = new SingleStringParcelCreator();
    private final String value;

    public zzyl(String value) {
        this.value = value;
    }

    public String rD() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SingleStringParcelCreator.writeToParcel(this, out, flags);
    }
}
