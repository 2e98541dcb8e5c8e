/*
 * Turns GoogleSignInOptions into a length-framed Parcel object of numbered fields 1 to 9, and
 * reads it back. writeToParcel opens a header, writes each field under its id and closes the
 * header. readOptions reads field headers until the recorded end, sends each to the matching case
 * by id and skips ids it does not know. It throws if reading ran past the end. Fields absent from
 * the parcel keep the defaults declared before the loop.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnedex.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ralnedex.android.gms.auth.api.signin.internal.zzg;
import com.ralnedex.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInOptionsCreator implements Parcelable.Creator {

    public static void writeToParcel(GoogleSignInOptions options, Parcel parcel, int flags) {
        // finishObjectHeader needs the position returned here to fill in the object's length.
        // Every field write must come between these two calls.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, options.versionCode);
        ParcelWriter.writeTypedList(parcel, 2, options.em(), false);
        ParcelWriter.writeParcelable(parcel, 3, options.en(), flags, false);
        ParcelWriter.writeBoolean(parcel, 4, options.eo());
        ParcelWriter.writeBoolean(parcel, 5, options.ep());
        ParcelWriter.writeBoolean(parcel, 6, options.eq());
        ParcelWriter.writeString(parcel, 7, options.er(), false);
        ParcelWriter.writeString(parcel, 8, options.es(), false);
        ParcelWriter.writeTypedList(parcel, 9, options.et(), false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    public GoogleSignInOptions[] newOptionsArray(int size) {
        return new GoogleSignInOptions[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readOptions(parcel);
    }

    public GoogleSignInOptions readOptions(Parcel parcel) {
        // end is the absolute parcel position where this object stops. It bounds the loop and the
        // overread check below.
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        ArrayList<Scope> list = null;
        Account account = null;
        boolean serverAuthRequested = false;
        boolean idTokenRequested = false;
        boolean forceCodeRequested = false;
        String clientId = null;
        String hostedDomain = null;
        // Each local starts at a default (0, false or null), so a parcel that lacks a field still
        // builds options with that default.
        ArrayList<zzg> typedBundled = null;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Ids must match writeToParcel. For example, id 7 is written from options.er() and
                // read here into clientId, and id 3 is written from options.en() and read as an
                // Account.
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    list = ParcelReader.readTypedList(parcel, header, Scope.CREATOR);
                    break;
                case 3:
                    account = ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                    break;
                case 4:
                    serverAuthRequested = ParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    idTokenRequested = ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    forceCodeRequested = ParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    clientId = ParcelReader.createString(parcel, header);
                    break;
                case 8:
                    hostedDomain = ParcelReader.createString(parcel, header);
                    break;
                case 9:
                    typedBundled = ParcelReader.readTypedList(parcel, header, zzg.CREATOR);
                    break;
                // Ids outside 1 to 9 are skipped by their header's length rather than rejected, so
                // reading continues with the next field.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
            }
        }
        // A field read that moved past end means the framing and the data disagree. That is
        // treated as a parse error instead of quietly consuming the next object's bytes.
        if (parcel.dataPosition() != end) {
            throw new ParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // Arguments are positional, so their order here must follow the GoogleSignInOptions
        // constructor.
        return new GoogleSignInOptions(versionCode, list, account, serverAuthRequested, idTokenRequested, forceCodeRequested, clientId, hostedDomain, typedBundled);
    }

    @Override
    public Object[] newArray(int size) {
        return newOptionsArray(size);
    }
}
