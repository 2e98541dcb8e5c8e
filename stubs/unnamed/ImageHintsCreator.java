// Stand-in for the vendor SDK's parcel creator of ImageHints: writes an empty safe-parcel object; these
// options are never sent across processes in this app, so reading one back is not supported.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.framework.media.ImageHints;

public class ImageHintsCreator implements Parcelable.Creator<ImageHints> {
    public static void writeToParcel(ImageHints value, Parcel out, int flags) {
        ParcelWriter.finishObjectHeader(out, ParcelWriter.beginObjectHeader(out));
    }

    @Override
    public ImageHints createFromParcel(Parcel in) {
        throw new UnsupportedOperationException("ImageHints is not read from a parcel in this build");
    }

    @Override
    public ImageHints[] newArray(int size) {
        return new ImageHints[size];
    }
}
