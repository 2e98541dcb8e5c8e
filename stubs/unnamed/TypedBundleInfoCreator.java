// Stand-in for the vendor SDK's parcel creator of zzg: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.auth.api.signin.internal.zzg;

public class TypedBundleInfoCreator implements Parcelable.Creator<zzg> {
    public static void write(zzg value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public zzg createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("zzg is not read from a parcel in this build");
    }

    @Override
    public zzg[] newArray(int size) {
        return new zzg[size];
    }
}
