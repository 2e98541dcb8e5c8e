// Stand-in for the vendor SDK's safe-parcel writer. Own format: an object is a length-prefixed
// block; each field is written as (id, byte length, payload) so a reader can skip unknown ids.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes a length slot and returns the position of the object's data, for finishObjectHeader. */
    public static int beginObjectHeader(Parcel p) {
        p.writeInt(0);
        return p.dataPosition();
    }

    /** Patches the length slot opened by beginObjectHeader with the number of bytes written since. */
    public static void finishObjectHeader(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    private static int beginField(Parcel p, int id) {
        p.writeInt(id);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void endField(Parcel p, int start) {
        finishObjectHeader(p, start);
    }

    public static void writeInt(Parcel p, int id, int value) {
        int s = beginField(p, id);
        p.writeInt(value);
        endField(p, s);
    }

    public static void writeLong(Parcel p, int id, long value) {
        int s = beginField(p, id);
        p.writeLong(value);
        endField(p, s);
    }

    public static void writeFloat(Parcel p, int id, float value) {
        int s = beginField(p, id);
        p.writeFloat(value);
        endField(p, s);
    }

    public static void writeBoolean(Parcel p, int id, boolean value) {
        writeInt(p, id, value ? 1 : 0);
    }

    /** A null value is left out unless writeNull is set, in which case an empty field marks it. */
    public static void writeString(Parcel p, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                endField(p, beginField(p, id));
            }
            return;
        }
        int s = beginField(p, id);
        p.writeString(value);
        endField(p, s);
    }

    public static void writeParcelable(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                endField(p, beginField(p, id));
            }
            return;
        }
        int s = beginField(p, id);
        value.writeToParcel(p, flags);
        endField(p, s);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel p, int id, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                endField(p, beginField(p, id));
            }
            return;
        }
        int s = beginField(p, id);
        p.writeInt(list.size());
        for (T item : list) {
            if (item == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                item.writeToParcel(p, 0);
            }
        }
        endField(p, s);
    }
}
