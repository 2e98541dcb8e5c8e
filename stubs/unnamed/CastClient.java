// Stand-in for the vendor cast SDK's connection client to one cast device; it talks to the
// SimulatedCastReceiver stand-in of that device instead of a socket to real hardware.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.ralnedex.android.gms.cast.ApplicationMetadata;
import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.LaunchOptions;
import com.ralnedex.android.gms.cast.zzf;
import com.ralnedex.android.gms.common.api.Scope;
import com.ralnedex.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CastClient implements Api.Client, SimulatedCastReceiver.Sender {
    /** Status codes of results. */
    static final int SUCCESS = 0;
    static final int NETWORK_ERROR = 7;
    static final int APPLICATION_NOT_FOUND = 2004;
    static final int APPLICATION_NOT_RUNNING = 2005;

    private final Handler handler;
    private final CastDevice device;
    private final CastApi.CastListener castListener;
    private final ApiClient.ConnectionCallbacks connectionCallbacks;
    private final ApiClient.OnConnectionFailedListener failedListener;
    private final Map<String, CastApi.CastMessageListener> messageListeners = new ConcurrentHashMap<>();
    private SimulatedCastReceiver receiver;
    private boolean connecting;
    private String sessionId;

    public CastClient(Context context, Looper looper, ClientSettings settings, CastDevice device, int flags,
                      CastApi.CastListener castListener, Bundle extras,
                      ApiClient.ConnectionCallbacks connectionCallbacks,
                      ApiClient.OnConnectionFailedListener failedListener) {
        this.handler = new Handler(looper);
        this.device = device;
        this.castListener = castListener;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    // ---- Api.Client ----

    @Override
    public Intent getServiceIntent() {
        return null;
    }

    @Override
    public void connect(BaseClient.ConnectionProgressReportCallbacks progress) {
        connecting = true;
        SimulatedCastReceiver found = SimulatedCastReceiver.find(device == null ? null : device.getDeviceId());
        connecting = false;
        if (found == null) {
            if (failedListener != null) {
                failedListener.onConnectionFailed(NETWORK_ERROR);
            }
            return;
        }
        receiver = found;
        receiver.attach(this);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    @Override
    public void connectWithScopes(AccountAccessor accessor, Set<Scope> scopes) {
        connect(null);
    }

    @Override
    public void disconnect() {
        if (receiver != null) {
            receiver.detach(this);
            receiver = null;
        }
        messageListeners.clear();
        sessionId = null;
    }

    @Override
    public IBinder getRemoteServiceBinder() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return receiver != null;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean requiresPlatformServices() {
        return false;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "CastClient " + device + " session=" + sessionId);
    }

    // ---- cast calls ----

    private SimulatedCastReceiver requireReceiver() {
        if (receiver == null) {
            throw new IllegalStateException("not connected to a device");
        }
        return receiver;
    }

    private void post(final StatusResultCallback<?> callback, final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private Result sessionResult(final int statusCode, final String appId, final boolean launched) {
        final Status status = new Status(statusCode);
        final String id = sessionId;
        return new CastApi.CastSessionResult() {
            @Override
            public ApplicationMetadata getApplicationMetadata() {
                return statusCode == SUCCESS ? new ApplicationMetadata(appId, appId) : null;
            }

            @Override
            public String getApplicationStatus() {
                return null;
            }

            @Override
            public String getSessionId() {
                return statusCode == SUCCESS ? id : null;
            }

            @Override
            public boolean getWasLaunched() {
                return launched;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    public void launchApplication(String applicationId, LaunchOptions options, StatusResultCallback<?> callback) throws RemoteException {
        sessionId = requireReceiver().launch(applicationId, options != null && options.fo());
        post(callback, sessionResult(SUCCESS, applicationId, true));
    }

    public void launchApplication(String applicationId, String sessionIdToJoin, zzf options, StatusResultCallback<?> callback) throws RemoteException {
        SimulatedCastReceiver r = requireReceiver();
        String joined = sessionIdToJoin == null ? null : r.join(sessionIdToJoin);
        sessionId = joined != null ? joined : r.launch(applicationId, false);
        post(callback, sessionResult(SUCCESS, applicationId, joined == null));
    }

    public void joinApplication(String sessionIdToJoin, StatusResultCallback<?> callback) throws RemoteException {
        SimulatedCastReceiver r = requireReceiver();
        String joined = r.join(sessionIdToJoin);
        if (joined == null) {
            post(callback, new Status(APPLICATION_NOT_RUNNING));
            return;
        }
        sessionId = joined;
        post(callback, new Status(SUCCESS));
    }

    public void sendMessage(final String namespace, final String message, StatusResultCallback<?> callback) throws RemoteException {
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("namespace");
        }
        final SimulatedCastReceiver r = requireReceiver();
        if (sessionId == null) {
            throw new IllegalStateException("no application session");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                r.receive(namespace, message);
            }
        });
        post(callback, new Status(SUCCESS));
    }

    public void setMessageReceivedCallbacks(String namespace, CastApi.CastMessageListener listener) throws RemoteException {
        if (listener == null) {
            messageListeners.remove(namespace);
        } else {
            messageListeners.put(namespace, listener);
        }
    }

    public void stopApplication(String sessionIdOrNull) throws RemoteException {
        requireReceiver().stopApplication(sessionIdOrNull);
    }

    public boolean isMute() {
        return receiver != null && receiver.isMuted();
    }

    public void setMute(boolean mute) throws RemoteException {
        SimulatedCastReceiver r = requireReceiver();
        r.setDeviceVolume(r.getVolume(), mute);
    }

    // ---- receiver events ----

    @Override
    public void onReceiverMessage(final String namespace, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CastApi.CastMessageListener listener = messageListeners.get(namespace);
                if (listener != null && receiver != null) {
                    listener.onMessageReceived(device, namespace, message);
                }
            }
        });
    }

    @Override
    public void onApplicationStopped(final int statusCode) {
        sessionId = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A client disconnected in the meantime gets no more events.
                if (castListener != null && receiver != null) {
                    castListener.onApplicationDisconnected(statusCode);
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(final double level, boolean muted) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (castListener != null) {
                    castListener.onVolumeChanged((int) Math.round(level * 100));
                }
            }
        });
    }
}
