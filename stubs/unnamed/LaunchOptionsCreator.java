// Stand-in for the vendor SDK's parcel creator of LaunchOptions: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.LaunchOptions;

public class LaunchOptionsCreator implements Parcelable.Creator<LaunchOptions> {
    public static void write(LaunchOptions value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public LaunchOptions createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("LaunchOptions is not read from a parcel in this build");
    }

    @Override
    public LaunchOptions[] newArray(int size) {
        return new LaunchOptions[size];
    }
}
