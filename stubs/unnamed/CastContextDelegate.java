// Stand-in for the vendor cast framework's cast context binder interface.
package unnamed;

import android.os.RemoteException;

public interface CastContextDelegate {
    BitmapTaskCallback getWrappedObject() throws RemoteException;
}
