// Stand-in for the vendor SDK's parcel creator of NotificationOptions: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.framework.media.NotificationOptions;

public class NotificationOptionsCreator implements Parcelable.Creator<NotificationOptions> {
    public static void writeToParcel(NotificationOptions value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public NotificationOptions createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("NotificationOptions is not read from a parcel in this build");
    }

    @Override
    public NotificationOptions[] newArray(int size) {
        return new NotificationOptions[size];
    }
}
