// Stand-in for the vendor cast SDK's media router binder interface (in-process only).
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IMediaRouter extends IInterface {
    String DESCRIPTOR = "com.ralnedex.android.gms.cast.framework.internal.IMediaRouter";

    int getVersion();

    void addCallbacks(Bundle selector, int flags);

    void registerCallback(Bundle selector, ControllerCallback callback);

    boolean isRouteAvailable(Bundle selector, int flags);

    void selectRoute(String routeId);

    Bundle getRouteExtras(String routeId);

    void selectDefaultRoute();

    boolean isDefaultRouteSelected();

    String getSelectedRouteId();

    void removeCallbacks(Bundle selector);

    /**
     * Unlike a generated AIDL stub, this has no asInterface and does not dispatch incoming
     * transactions.
     */
    abstract class Stub extends Binder implements IMediaRouter {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
