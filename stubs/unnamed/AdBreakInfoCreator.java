// Stand-in for the vendor SDK's parcel creator of AdBreakInfo: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.AdBreakInfo;

public class AdBreakInfoCreator implements Parcelable.Creator<AdBreakInfo> {
    public static void write(AdBreakInfo value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public AdBreakInfo createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("AdBreakInfo is not read from a parcel in this build");
    }

    @Override
    public AdBreakInfo[] newArray(int size) {
        return new AdBreakInfo[size];
    }
}
