// Stand-in for the vendor SDK's parcel creator of CastOptions: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.framework.CastOptions;

public class CastOptionsCreator implements Parcelable.Creator<CastOptions> {
    public static void writeToParcel(CastOptions value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public CastOptions createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("CastOptions is not read from a parcel in this build");
    }

    @Override
    public CastOptions[] newArray(int size) {
        return new CastOptions[size];
    }
}
