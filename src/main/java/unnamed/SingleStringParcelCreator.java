/*
 * Writes and reads a zzyl as a parcel object whose only written field, id 2, holds the string
 * returned by rD. Reading loops over fields until the end position from the header is reached and
 * skips unknown ids, so a missing field 2 leaves the value null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.internal.zzyl;

public class SingleStringParcelCreator implements Parcelable.Creator {
    public static void writeToParcel(zzyl object, Parcel dest, int flags) {
        // The returned header position must be passed to finishObjectHeader after all fields are
        // written.
        int headerSize = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeString(dest, 2, object.rD(), false);
        ParcelWriter.finishObjectHeader(dest, headerSize);
    }

    public zzyl readObject(Parcel parcel) {
        int origin = ParcelReader.validateObjectHeader(parcel);
        String value = null;
        while(parcel.dataPosition() < origin) {
            int param = ParcelReader.readHeader(parcel);
            switch(ParcelReader.getFieldId(param)) {
                case 2 : {
                    value = ParcelReader.createString(parcel, param);
                    break;
                }
                default:
                    ParcelReader.skipUnknownField(parcel, param);
            }
        }

        // Stopping past the end position means a field overran the object, so reading fails.
        if(parcel.dataPosition() != origin)
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(origin).toString(), parcel);

        return new zzyl(value);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readObject(parcel);
    }

    public zzyl[] createArray(int size) {
        return new zzyl[size];
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
