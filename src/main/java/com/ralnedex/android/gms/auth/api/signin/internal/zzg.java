/*
 * Carries a version code, an integer type and a Bundle across a Parcel: writeToParcel hands the
 * fields to TypedBundleInfoCreator.write, and the static CREATOR of that same class rebuilds
 * instances on the receiving side.
 */
package com.ralnedex.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.common.internal.safeparcel.zza;

import unnamed.TypedBundleInfoCreator;

public class zzg extends zza
{
    public static final Parcelable.Creator<zzg> CREATOR = new TypedBundleInfoCreator();
    private int lA;
    public final int versionCode;
    private Bundle lB;

    public zzg(final int versionCode, final int type, final Bundle bundle)
    {
        this.versionCode = versionCode;
        this.lA = type;
        this.lB = bundle;
    }

    public Bundle getBundle()
    {
        // Returns the stored Bundle itself, not a copy, so changes made by a caller are seen
        // through this object.
        return this.lB;
    }

    public int getType()
    {
        return this.lA;
    }

    public void writeToParcel(final Parcel parcel, final int flags)
    {
        TypedBundleInfoCreator.write(this, parcel, flags);
    }
}
