// Stand-in for the vendor cast SDK's session provider binder interface (in-process only).
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISessionProvider extends IInterface {
    String DESCRIPTOR = "com.ralnedex.android.gms.cast.framework.ISessionProvider";

    BitmapTaskCallback getSessionWrapper(String sessionId);

    boolean isSessionRecoverable();

    String getCategory();

    /**
     * Unlike an AIDL stub, no onTransact, so calls work only in-process.
     */
    abstract class SessionStub extends Binder implements ISessionProvider {
        protected SessionStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
