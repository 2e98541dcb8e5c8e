/*
 * Converts a VideoInfo to and from a Parcel as three int fields: 2 for width, 3 for height and 4
 * for gt(). readFromParcel fills them by id and passes them to the VideoInfo constructor in that
 * order; the Creator methods delegate here.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.VideoInfo;

public class VideoInfoCreator implements Parcelable.Creator {
    public static void writeToParcel(VideoInfo videoInfo, Parcel out, int flags) {
        int start = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeInt(out, 2, videoInfo.getWidth());
        ParcelWriter.writeInt(out, 3, videoInfo.getHeight());
        ParcelWriter.writeInt(out, 4, videoInfo.gt());
        ParcelWriter.finishObjectHeader(out, start);
    }

    public VideoInfo readFromParcel(Parcel p) {
        // Fields absent from the parcel stay 0; unknown ids are handed to skipUnknownField.
        int end = ParcelReader.validateObjectHeader(p);
        int field4 = 0;
        int height = 0;
        int width = 0;
        while (p.dataPosition() < end) {
            int header = ParcelReader.readHeader(p);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    width = ParcelReader.readInt(p, header);
                    break;
                case 3:
                    height = ParcelReader.readInt(p, header);
                    break;
                case 4:
                    field4 = ParcelReader.readInt(p, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(p, header);
                    break;
            }
        }
        // The object is built only when reading stopped exactly at the frame end; otherwise
        // ParseException is thrown.
        if (p.dataPosition() == end) {
            return new VideoInfo(width, height, field4);
        }
        throw new ParcelReader.ParseException("Overread allowed size end=" + end, p);
    }

    /**
     * Typed array behind newArray, which the Creator interface uses when unparceling arrays.
     */
    public VideoInfo[] newVideoInfoArray(int size) {
        return new VideoInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newVideoInfoArray(size);
    }
}
