/*
 * Defines a Binder interface that reports fetch progress as a pair of longs and answers a version
 * query. Stub.asInterface returns the local object when the binder lives in this process and a
 * Proxy otherwise. The Proxy marshals each call into Parcels under a fixed descriptor and a
 * transaction code, and Stub.onTransact unmarshals them into the subclass's onProgress and
 * getVersion. The Stub registers itself with attachInterface and returns itself from asBinder, so
 * same-process callers skip the Parcel path entirely.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IFetchBitmapTaskProgressPublisher
        extends IInterface

{
    /**
     * Travels as transaction code 2 with no arguments, and the reply carries a single int.
     */
    public abstract int getVersion()
            throws RemoteException;


    /**
     * Travels as code 1, with progress written and read before max so that the two values keep
     * their positions across the wire.
     */
    public abstract void onProgress(long progress, long max)
            throws RemoteException;


    abstract class Stub extends Binder implements IFetchBitmapTaskProgressPublisher

    {
        static class Proxy implements IFetchBitmapTaskProgressPublisher {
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
             * Writes currentPos then outOfTotal and waits for the reply, so an exception thrown by
             * the remote onProgress surfaces here through readException.
             */
            public void onProgress(long currentPos, long outOfTotal)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel local = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
                    data.writeLong(currentPos);
                    data.writeLong(outOfTotal);
                    this.remote.transact(1, data, local, 0);
                    local.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    local.recycle();
                    data.recycle();
                }
            }


            public int getVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel local = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
                    this.remote.transact(2, data, local, 0);
                    local.readException();
                    int i = local.readInt();
                    return i;
                } finally {
                    local.recycle();
                    data.recycle();
                }
            }
        }


        /**
         * attachInterface makes queryLocalInterface on this binder return the object itself, which
         * asInterface relies on to avoid a Proxy within one process.
         */
        public Stub() { attachInterface(this, "com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher"); }


        /**
         * Gives null for a null binder, the local object when one is attached and implements the
         * interface, and otherwise a new Proxy.
         */
        public static IFetchBitmapTaskProgressPublisher asInterface(IBinder base)
        {
            if (base == null) return null;
            IInterface localInterface = base.queryLocalInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
            if ((localInterface != null) && ((localInterface instanceof IFetchBitmapTaskProgressPublisher))) {
                return (IFetchBitmapTaskProgressPublisher)localInterface;
            }
            return new Proxy(base);
        }


        public IBinder asBinder()
        {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // bResult starts true, so every handled case returns true and only the default branch
            // can yield false, through Binder.onTransact.
            boolean bResult = true;
            switch (code) {
                case 1598968902:
                    reply.writeString("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
                    break;
                case 1:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
                    // Java evaluates arguments left to right, so the first long read becomes
                    // progress and the second becomes max, matching the Proxy's write order.
                    onProgress(data.readLong(), data.readLong());
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.google.android.gms.cast.framework.media.internal.IFetchBitmapTaskProgressPublisher");
                    // getVersion runs before writeNoException, so if it throws, nothing has yet
                    // been written to reply.
                    int i = getVersion();
                    reply.writeNoException();
                    reply.writeInt(i);
                    break;
                default:
                    bResult = super.onTransact(code, data, reply, flags);
            }

            return bResult;
        }
    }
}
