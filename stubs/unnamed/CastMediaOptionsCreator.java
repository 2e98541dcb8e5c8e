// Stand-in for the vendor SDK's parcel creator of CastMediaOptions: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.framework.media.CastMediaOptions;

public class CastMediaOptionsCreator implements Parcelable.Creator<CastMediaOptions> {
    public static void writeToParcel(CastMediaOptions value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public CastMediaOptions createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("CastMediaOptions is not read from a parcel in this build");
    }

    @Override
    public CastMediaOptions[] newArray(int size) {
        return new CastMediaOptions[size];
    }
}
