// Stand-in for the vendor SDK's object wrapper binder interface (IObjectWrapper): an object handed through a binder in-process.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface BitmapTaskCallback extends IInterface {
    String DESCRIPTOR = "com.ralnedex.android.gms.dynamic.IObjectWrapper";

    abstract class Stub extends Binder implements BitmapTaskCallback {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only local (same-process) binders are supported. */
        public static BitmapTaskCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BitmapTaskCallback ? (BitmapTaskCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
