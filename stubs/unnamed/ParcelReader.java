// Stand-in for the vendor SDK's safe-parcel reader; reads what the ParcelWriter stand-in writes.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelReader {
    private ParcelReader() {
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel p) {
            super(message + " (position " + p.dataPosition() + " of " + p.dataSize() + ")");
        }
    }

    /** Reads an object's length and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel p) {
        int size = p.readInt();
        int start = p.dataPosition();
        int end = start + size;
        if (size < 0 || end > p.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, p);
        }
        return end;
    }

    /** Reads a field header; the header is the field id, its length follows in the parcel. */
    public static int readHeader(Parcel p) {
        return p.readInt();
    }

    /**
     * This stub's header is the bare field id, so it is returned unchanged; the library's reader
     * instead takes the id from the low 16 bits of a header that can also hold the field size.
     */
    public static int getFieldId(int header) {
        return header;
    }

    private static int readSize(Parcel p) {
        return p.readInt();
    }

    public static void skipUnknownField(Parcel p, int header) {
        int size = readSize(p);
        p.setDataPosition(p.dataPosition() + size);
    }

    public static int readInt(Parcel p, int header) {
        readSize(p);
        return p.readInt();
    }

    public static long readLong(Parcel p, int header) {
        readSize(p);
        return p.readLong();
    }

    public static float readFloat(Parcel p, int header) {
        readSize(p);
        return p.readFloat();
    }

    public static boolean readBoolean(Parcel p, int header) {
        return readInt(p, header) != 0;
    }

    public static String createString(Parcel p, int header) {
        int size = readSize(p);
        return size == 0 ? null : p.readString();
    }

    public static <T extends Parcelable> T readParcelable(Parcel p, int header, Parcelable.Creator<T> creator) {
        int size = readSize(p);
        return size == 0 ? null : creator.createFromParcel(p);
    }

    public static <T> ArrayList<T> readTypedList(Parcel p, int header, Parcelable.Creator<T> creator) {
        int size = readSize(p);
        if (size == 0) {
            return null;
        }
        int n = p.readInt();
        ArrayList<T> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(p.readInt() == 0 ? null : creator.createFromParcel(p));
        }
        return list;
    }
}
