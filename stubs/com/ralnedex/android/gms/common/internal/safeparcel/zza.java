// Stand-in for the vendor SDK's safe-parcelable base class (safeparcel zza): a Parcelable with no special contents.
package com.ralnedex.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class zza implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
