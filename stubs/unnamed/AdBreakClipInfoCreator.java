// Stand-in for the vendor SDK's parcel creator of AdBreakClipInfo: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.AdBreakClipInfo;

public class AdBreakClipInfoCreator implements Parcelable.Creator<AdBreakClipInfo> {
    public static void write(AdBreakClipInfo value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public AdBreakClipInfo createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("AdBreakClipInfo is not read from a parcel in this build");
    }

    @Override
    public AdBreakClipInfo[] newArray(int size) {
        return new AdBreakClipInfo[size];
    }
}
