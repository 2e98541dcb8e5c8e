/*
 * Defines a Binder interface for fetching a Bitmap for a Uri and for giving the task a
 * BitmapTaskCallback. A caller turns an IBinder into this interface with Stub.asInterface, which
 * returns the local object when queryLocalInterface finds one and a Proxy otherwise. The Proxy
 * writes each call into a Parcel under a descriptor string and a transaction code. A concrete Stub
 * subclass receives the call in onTransact, runs its own fetchBitmap or setCallback, and writes
 * the result back into the reply Parcel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a task that fetches a bitmap for a {@link Uri}.
 */
public interface IFetchBitmapTask extends IInterface {

    /**
     * Server side of the interface. Concrete subclasses supply fetchBitmap, setCallback and
     * asBinder, and onTransact unpacks each incoming call and dispatches it to them.
     */
    abstract class Stub extends Binder implements IFetchBitmapTask

    {
        static class Proxy implements IFetchBitmapTask
        {
            private IBinder remote;


            Proxy(IBinder remote)
            {
                this.remote = remote;
            }


            public IBinder asBinder()
            {
                return this.remote;
            }


            /**
             * Sends code 1 and blocks until the reply arrives, because flags 0 makes a two-way
             * call. A nullable value travels as a flag int followed by the object: 1 then the Uri,
             * or 0 alone. The reply is read back with the same scheme, so a null Uri or a null
             * Bitmap survives the round trip.
             */
            public Bitmap fetchBitmap(Uri imageUrl) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel local = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");

                    if (imageUrl != null) {
                        data.writeInt(1);
                        imageUrl.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(1, data, local, 0);
                    // Must run before the payload is read, because it rethrows any exception the
                    // remote side wrote in place of a result.
                    local.readException();
                    Bitmap localBitmap;

                    if (local.readInt() != 0) {
                        localBitmap = Bitmap.CREATOR.createFromParcel(local);
                    } else {
                        localBitmap = null;
                    }

                    return localBitmap;

                } finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    local.recycle();
                    data.recycle();
                }
            }


            /**
             * Sends the callback's binder under code 2, or a null binder when callback is null.
             * The receiving stub rebuilds it with BitmapTaskCallback.Stub.asInterface.
             */
            public void setCallback(BitmapTaskCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel local = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    remote.transact(2, data, local, 0);
                    local.readException();
                } finally {
                    local.recycle();
                    data.recycle();
                }
            }
        }


        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and implements the interface. Otherwise returns a new Proxy wrapping the binder.
         */
        public static IFetchBitmapTask asInterface(IBinder base)
        {
            IFetchBitmapTask fetchBitmapTaskProxy;
            if (base == null) {
                fetchBitmapTaskProxy = null;
            }
            else
            {
                IInterface localInterface = base.queryLocalInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
                if ((localInterface != null) && ((localInterface instanceof IFetchBitmapTask))) {
                    fetchBitmapTaskProxy = (IFetchBitmapTask)localInterface;
                }
                else
                {
                    fetchBitmapTaskProxy = new Proxy(base);
                }
            }

            return fetchBitmapTaskProxy;
        }


        /**
         * Each known code first checks the caller's token with enforceInterface, which throws on a
         * mismatch, then reads arguments in the order the Proxy wrote them. Handled codes return
         * true, and unknown codes fall through to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean bTransactionSucceeded;
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");

                    Uri imageUrl = null;

                    // Mirrors the Proxy's flag int: a nonzero value means a Uri follows, and zero
                    // leaves imageUrl null.
                    if (data.readInt() != 0) {
                        imageUrl = (Uri)Uri.CREATOR.createFromParcel(data);
                    }
                    Bitmap bitmap = fetchBitmap(imageUrl);
                    // The status must be written before the result so that the Proxy's
                    // readException finds it first.
                    reply.writeNoException();

                    if (bitmap != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // bitmap as a return value.
                        bitmap.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    bTransactionSucceeded = true;
                    break;
                case 2:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
                    setCallback(BitmapTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    bTransactionSucceeded = true;
                    break;
                // Answers this code with the descriptor string alone, without enforceInterface, so
                // a caller can ask which interface the binder implements.
                case 1598968902:
                    reply.writeString("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTask");
                    bTransactionSucceeded = true;
                    break;
                default:
                    bTransactionSucceeded = super.onTransact(code, data, reply, flags);
            }

            return bTransactionSucceeded;
        }
    }


    public abstract Bitmap fetchBitmap(Uri paramUri)
            throws RemoteException;


    public abstract void setCallback(BitmapTaskCallback paramBitmapTaskCallback)
            throws RemoteException;
}
