/*
 * Converts a TextTrackStyle to and from a Parcel as numbered fields 2 to 13 inside one object
 * header. writeToParcel writes a float at 2, strings at 10 and 13 and ints everywhere else;
 * readFromParcel reads each field by id into a local and passes them to the TextTrackStyle
 * constructor in id order, 2 through 13. The Parcelable.Creator methods delegate to these typed
 * methods, so the write and read ids must stay paired.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.cast.TextTrackStyle;

public class TextTrackStyleCreator implements Parcelable.Creator {
    public static void writeToParcel(TextTrackStyle textTrackStyle, Parcel out, int flags) {
        // start marks where the object header began; finishObjectHeader needs it after the last
        // field to close the frame.
        int start = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeFloat(out, 2, textTrackStyle.getFontScale());
        ParcelWriter.writeInt(out, 3, textTrackStyle.getForegroundColor());
        ParcelWriter.writeInt(out, 4, textTrackStyle.getBackgroundColor());
        ParcelWriter.writeInt(out, 5, textTrackStyle.gl());
        ParcelWriter.writeInt(out, 6, textTrackStyle.gm());
        ParcelWriter.writeInt(out, 7, textTrackStyle.gn());
        ParcelWriter.writeInt(out, 8, textTrackStyle.go());
        ParcelWriter.writeInt(out, 9, textTrackStyle.gp());
        ParcelWriter.writeString(out, 10, textTrackStyle.gq(), false);
        ParcelWriter.writeInt(out, 11, textTrackStyle.gr());
        ParcelWriter.writeInt(out, 12, textTrackStyle.gs());
        ParcelWriter.writeString(out, 13, textTrackStyle.lN, false);
        ParcelWriter.finishObjectHeader(out, start);
    }

    public TextTrackStyle readFromParcel(Parcel p) {
        // end is the frame limit from the header; the locals below keep 0 or null for any id the
        // parcel lacks.
        int end = ParcelReader.validateObjectHeader(p);
        float knob = 0.0f;
        int glApiVersion = 0;
        int backgroundColor = 0;
        int clientName = 0;
        int field6 = 0;
        int field7 = 0;
        int field8 = 0;
        int uniqueId = 0;
        String edgeColor = null;
        int field11 = 0;
        int field12 = 0;
        String foregroundColor = null;

        int header = 0;
        // Local names do not follow the getters: glApiVersion gets field 3 from
        // getForegroundColor, clientName field 5 from gl(), edgeColor field 10 from gq(), and
        // foregroundColor field 13 from lN.
        while (p.dataPosition() < end) {
            header = ParcelReader.readHeader(p);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    knob = ParcelReader.readFloat(p, header);
                    break;
                case 3:
                    glApiVersion = ParcelReader.readInt(p, header);
                    break;
                case 4:
                    backgroundColor = ParcelReader.readInt(p, header);
                    break;
                case 5:
                    clientName = ParcelReader.readInt(p, header);
                    break;
                case 6:
                    field6 = ParcelReader.readInt(p, header);
                    break;
                case 7:
                    field7 = ParcelReader.readInt(p, header);
                    break;
                case 8:
                    field8 = ParcelReader.readInt(p, header);
                    break;
                case 9:
                    uniqueId = ParcelReader.readInt(p, header);
                    break;
                case 10:
                    edgeColor = ParcelReader.createString(p, header);
                    break;
                case 11:
                    field11 = ParcelReader.readInt(p, header);
                    break;
                case 12:
                    field12 = ParcelReader.readInt(p, header);
                    break;
                case 13:
                    foregroundColor = ParcelReader.createString(p, header);
                    break;
                default:
                    // Ids outside 2 to 13 are skipped, leaving the style's values untouched.
                    ParcelReader.skipUnknownField(p, header);
                    break;
            }
        }
        // A read that ends anywhere but exactly at end fails instead of building a style.
        if (p.dataPosition() != end) {
            throw new ParcelReader.ParseException("Overread allowed size end=" + end, p);
        }
        // Arguments follow field ids 2 through 13, matching the write order.
        return new TextTrackStyle(knob, glApiVersion, backgroundColor, clientName, field6, field7, field8, uniqueId, edgeColor, field11, field12, foregroundColor);
    }

    public TextTrackStyle[] newTextTrackStyleArray(int size) {
        return new TextTrackStyle[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newTextTrackStyleArray(size);
    }
}
