// Stand-in for the vendor cast SDK's remote display client: the simulated receivers have no
// remote display, so this client connects but every display start fails.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class CastRemoteDisplayClient implements Api.Client {
    private final ApiClient.ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    public CastRemoteDisplayClient(Context context, Looper looper, ClientSettings settings, CastDevice device, Bundle extras,
                                   CastRemoteDisplay.CastRemoteDisplayCallbacks callbacks,
                                   ApiClient.ConnectionCallbacks connectionCallbacks,
                                   ApiClient.OnConnectionFailedListener failedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override public Intent getServiceIntent() { return null; }

    /**
     * Connects at once on the calling thread with no service bound: the progress callbacks are
     * ignored, onConnected gets a null hint, and the failure listener is never called.
     */
    @Override
    public void connect(BaseClient.ConnectionProgressReportCallbacks progress) {
        connected = true;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    @Override public void connectWithScopes(AccountAccessor accessor, Set<Scope> scopes) { connect(null); }
    @Override public void disconnect() { connected = false; }
    @Override public IBinder getRemoteServiceBinder() { return null; }
    @Override public boolean isConnected() { return connected; }
    @Override public boolean isConnecting() { return false; }
    @Override public boolean requiresAccount() { return false; }
    @Override public boolean requiresSignIn() { return false; }
    @Override public boolean requiresPlatformServices() { return false; }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
}
