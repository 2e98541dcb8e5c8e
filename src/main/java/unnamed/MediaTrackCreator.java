/*
 * Converts a MediaTrack to and from a Parcel as a sequence of numbered fields framed by an object
 * header. writeToParcel emits fields 2 to 9 in order between beginObjectHeader and
 * finishObjectHeader, and readFromParcel walks the same frame, assigning each field by its id, so
 * the ids in both methods must stay paired. createFromParcel and newArray let the Parcelable
 * machinery reach these typed methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.MediaTrack;

/**
 * Create a MediaTrack from a Parcel.
 */
public class MediaTrackCreator implements Parcelable.Creator {
    public static void writeToParcel(MediaTrack mediaTrack, Parcel out, int flags) {
        // The start position returned here is passed to finishObjectHeader at the end, which
        // closes the frame around every field written in between.
        int start = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeLong(out, 2, mediaTrack.getId());
        ParcelWriter.writeInt(out, 3, mediaTrack.getType());
        ParcelWriter.writeString(out, 4, mediaTrack.fq(), false);
        ParcelWriter.writeString(out, 5, mediaTrack.getContentType(), false);
        ParcelWriter.writeString(out, 6, mediaTrack.getName(), false);
        ParcelWriter.writeString(out, 7, mediaTrack.getLanguage(), false);
        ParcelWriter.writeInt(out, 8, mediaTrack.getSubtype());
        ParcelWriter.writeString(out, 9, mediaTrack.lN, false);
        ParcelWriter.finishObjectHeader(out, start);
    }

    /**
     * Fields missing from the parcel keep their defaults below, 0 or null, and the switch accepts
     * field ids in any order.
     */
    public MediaTrack readFromParcel(Parcel p) {
        int header;
        long id = 0;
        int type = 0;
        String clientName = null;
        String contentType = null;
        String name = null;
        String language = null;
        int uniqueId = 0;
        String glApiVersion = null;

        int end = ParcelReader.validateObjectHeader(p);
        // Reads header and value pairs until the frame end; an id with no case goes to
        // skipUnknownField and leaves every local unchanged.
        while (p.dataPosition() < end) {
            header = ParcelReader.readHeader(p);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    id = ParcelReader.readLong(p, header);
                    break;
                case 3:
                    type = ParcelReader.readInt(p, header);
                    break;
                case 4:
                    clientName = ParcelReader.createString(p, header);
                    break;
                case 5:
                    contentType = ParcelReader.createString(p, header);
                    break;
                case 6:
                    name = ParcelReader.createString(p, header);
                    break;
                case 7:
                    language = ParcelReader.createString(p, header);
                    break;
                case 8:
                    uniqueId = ParcelReader.readInt(p, header);
                    break;
                case 9:
                    glApiVersion = ParcelReader.createString(p, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(p, header);
            }
        }
        // Finishing anywhere but exactly at end fails with ParseException instead of returning a
        // track.
        if (p.dataPosition() != end) {
            throw new ParcelReader.ParseException("Overread allowed size end=" + end, p);
        }
        return new MediaTrack(id, type, clientName, contentType, name, language, uniqueId, glApiVersion);
    }

    public MediaTrack[] newMediaTrackArray(int size) {
        return new MediaTrack[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newMediaTrackArray(size);
    }
}
