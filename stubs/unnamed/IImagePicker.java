// Stand-in for the vendor cast SDK's image picker binder interface (in-process only).
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.framework.media.ImageHints;
import com.ralnedex.android.gms.common.images.WebImage;

public interface IImagePicker extends IInterface {
    String DESCRIPTOR = "com.ralnedex.android.gms.cast.framework.media.IImagePicker";

    WebImage getImage(MediaMetadata metadata, int type) throws RemoteException;

    WebImage getImageWithHints(MediaMetadata metadata, ImageHints hints) throws RemoteException;

    int getVersionCode() throws RemoteException;

    BitmapTaskCallback getBinderWrapper() throws RemoteException;

    abstract class Stub extends Binder implements IImagePicker {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike a generated AIDL stub, a binder from another process gives null here rather than
         * a proxy.
         */
        public static IImagePicker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IImagePicker ? (IImagePicker) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
