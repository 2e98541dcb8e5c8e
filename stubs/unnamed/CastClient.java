// Stand-in for the vendor cast SDK's connection client to one cast device. It talks to a
// SimulatedCastReceiver: directly when the receiver runs in this process, otherwise over TCP to
// the device's address in the line protocol of standin.cast.CastReceiverStandIn.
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

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class CastClient implements Api.Client, SimulatedCastReceiver.Sender {
    /** Status codes of results. */
    static final int SUCCESS = 0;
    static final int NETWORK_ERROR = 7;
    static final int APPLICATION_NOT_RUNNING = 2005;

    /** The connection to the receiver, local or over TCP. */
    interface Link {
        String launch(String appId, boolean relaunch) throws IOException;

        String join(String sessionId) throws IOException;

        void stop(String sessionId) throws IOException;

        void setVolume(double level, boolean muted) throws IOException;

        double volume();

        boolean muted();

        void send(String namespace, String message) throws IOException;

        void close();
    }

    private final Handler handler;
    private final CastDevice device;
    private final CastApi.CastListener castListener;
    private final ApiClient.ConnectionCallbacks connectionCallbacks;
    private final ApiClient.OnConnectionFailedListener failedListener;
    private final Map<String, CastApi.CastMessageListener> messageListeners = new ConcurrentHashMap<>();
    private ExecutorService io;
    private volatile Link link;
    private volatile boolean connecting;
    private volatile String sessionId;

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

    /** A receiver in this process is joined at once; a network one from a background thread. */
    @Override
    public void connect(BaseClient.ConnectionProgressReportCallbacks progress) {
        SimulatedCastReceiver local = SimulatedCastReceiver.find(device == null ? null : device.getDeviceId());
        if (local != null) {
            local.attach(this);
            link = new LocalLink(local, this);
            connected();
            return;
        }
        if (device == null || device.getHostAddress() == null || device.getServicePort() <= 0) {
            failed();
            return;
        }
        connecting = true;
        io = Executors.newSingleThreadExecutor();
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    link = new RemoteLink(device.getHostAddress(), device.getServicePort(), CastClient.this);
                    connecting = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            connected();
                        }
                    });
                } catch (IOException e) {
                    connecting = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            failed();
                        }
                    });
                }
            }
        });
    }

    private void connected() {
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    private void failed() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(NETWORK_ERROR);
        }
    }

    @Override
    public void connectWithScopes(AccountAccessor accessor, Set<Scope> scopes) {
        connect(null);
    }

    @Override
    public void disconnect() {
        final Link old = link;
        link = null;
        if (io != null) {
            // Requests already queued (a stop, say) still reach the device before the link closes.
            if (old != null) {
                io.execute(new Runnable() {
                    @Override
                    public void run() {
                        old.close();
                    }
                });
            }
            io.shutdown();
            io = null;
        } else if (old != null) {
            old.close();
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
        return link != null;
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

    /**
     * This gives false, whereas the SDK's service clients report that they need the platform
     * services they run through.
     */
    @Override
    public boolean requiresPlatformServices() {
        return false;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "CastClient " + device + " session=" + sessionId);
    }

    // ---- cast calls ----

    private interface Op {
        void run(Link link) throws IOException;
    }

    /** Runs the operation on the link: inline for a local receiver, on the I/O thread otherwise. */
    private void run(final Op op, final Runnable onFailure) {
        final Link current = link;
        if (current == null) {
            throw new IllegalStateException("not connected to a device");
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    op.run(current);
                } catch (IOException e) {
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }
            }
        };
        if (current instanceof LocalLink || io == null) {
            task.run();
        } else {
            io.execute(task);
        }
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

    public void launchApplication(final String applicationId, final LaunchOptions options, final StatusResultCallback<?> callback) throws RemoteException {
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                sessionId = l.launch(applicationId, options != null && options.fo());
                post(callback, sessionResult(SUCCESS, applicationId, true));
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(callback, sessionResult(NETWORK_ERROR, applicationId, false));
            }
        });
    }

    public void launchApplication(final String applicationId, final String sessionIdToJoin, zzf options, final StatusResultCallback<?> callback) throws RemoteException {
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                String joined = sessionIdToJoin == null ? null : l.join(sessionIdToJoin);
                sessionId = joined != null ? joined : l.launch(applicationId, false);
                post(callback, sessionResult(SUCCESS, applicationId, joined == null));
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(callback, sessionResult(NETWORK_ERROR, applicationId, false));
            }
        });
    }

    public void joinApplication(final String sessionIdToJoin, final StatusResultCallback<?> callback) throws RemoteException {
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                String joined = l.join(sessionIdToJoin);
                if (joined == null) {
                    post(callback, new Status(APPLICATION_NOT_RUNNING));
                    return;
                }
                sessionId = joined;
                post(callback, new Status(SUCCESS));
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(callback, new Status(NETWORK_ERROR));
            }
        });
    }

    public void sendMessage(final String namespace, final String message, final StatusResultCallback<?> callback) throws RemoteException {
        // Only the namespace is checked here; the SDK's cast client also rejects an empty payload,
        // or one over 65536 characters, with an IllegalArgumentException.
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("namespace");
        }
        if (sessionId == null) {
            throw new IllegalStateException("no application session");
        }
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                post(callback, new Status(SUCCESS));
                // A local receiver answers from the main looper, after the send result, as a device would.
                if (l instanceof LocalLink) {
                    final Link local = l;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                local.send(namespace, message);
                            } catch (IOException ignored) {
                            }
                        }
                    });
                } else {
                    l.send(namespace, message);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                post(callback, new Status(NETWORK_ERROR));
            }
        });
    }

    public void setMessageReceivedCallbacks(String namespace, CastApi.CastMessageListener listener) throws RemoteException {
        if (listener == null) {
            messageListeners.remove(namespace);
        } else {
            messageListeners.put(namespace, listener);
        }
    }

    public void stopApplication(final String sessionIdOrNull) throws RemoteException {
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                l.stop(sessionIdOrNull);
            }
        }, null);
    }

    /**
     * This gives false when no link is open, whereas the SDK's cast client throws an
     * IllegalStateException when it is not connected.
     */
    public boolean isMute() {
        Link l = link;
        return l != null && l.muted();
    }

    public void setMute(final boolean mute) throws RemoteException {
        run(new Op() {
            @Override
            public void run(Link l) throws IOException {
                l.setVolume(l.volume(), mute);
            }
        }, null);
    }

    // ---- receiver events ----

    @Override
    public void onReceiverMessage(final String namespace, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CastApi.CastMessageListener listener = messageListeners.get(namespace);
                if (listener != null && link != null) {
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
                if (castListener != null && link != null) {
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
                if (castListener != null && link != null) {
                    castListener.onVolumeChanged((int) Math.round(level * 100));
                }
            }
        });
    }

    // ---- links ----

    /** A receiver in this process. */
    static final class LocalLink implements Link {
        private final SimulatedCastReceiver receiver;
        private final SimulatedCastReceiver.Sender sender;

        LocalLink(SimulatedCastReceiver receiver, SimulatedCastReceiver.Sender sender) {
            this.receiver = receiver;
            this.sender = sender;
        }

        @Override public String launch(String appId, boolean relaunch) { return receiver.launch(appId, relaunch); }
        @Override public String join(String sessionId) { return receiver.join(sessionId); }
        @Override public void stop(String sessionId) { receiver.stopApplication(sessionId); }
        @Override public void setVolume(double level, boolean muted) { receiver.setDeviceVolume(level, muted); }
        @Override public double volume() { return receiver.getVolume(); }
        @Override public boolean muted() { return receiver.isMuted(); }
        @Override public void send(String namespace, String message) { receiver.receive(namespace, message, sender); }
        @Override public void close() { receiver.detach(sender); }
    }

    /** A receiver reached over TCP: requests wait for their reply, events go to the sender. */
    static final class RemoteLink implements Link {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private static final long TIMEOUT_S = 10;
        private final Socket socket;
        private final Writer out;
        private final AtomicLong rids = new AtomicLong();
        private final Map<Long, LinkedBlockingQueue<JSONObject>> waiting = new ConcurrentHashMap<>();
        private volatile double volume = 1.0;
        private volatile boolean muted;

        RemoteLink(String host, int port, final SimulatedCastReceiver.Sender sender) throws IOException {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(line);
                            } catch (JSONException e) {
                                continue;
                            }
                            if (json.has("rid")) {
                                LinkedBlockingQueue<JSONObject> queue = waiting.remove(json.optLong("rid"));
                                if (queue != null) {
                                    queue.offer(json);
                                }
                                continue;
                            }
                            String op = json.optString("op");
                            if ("message".equals(op)) {
                                sender.onReceiverMessage(json.optString("ns"), json.optString("data"));
                            } else if ("stopped".equals(op)) {
                                sender.onApplicationStopped(json.optInt("code"));
                            } else if ("volume".equals(op)) {
                                volume = json.optDouble("level", volume);
                                muted = json.optBoolean("muted", muted);
                                sender.onVolumeChanged(volume, muted);
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            }, "cast-client-reader");
            reader.setDaemon(true);
            reader.start();
            JSONObject status = call(request("status"));
            volume = status.optDouble("volume", 1.0);
            muted = status.optBoolean("muted");
        }

        private static JSONObject request(String op) {
            try {
                return new JSONObject().put("op", op);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private JSONObject call(JSONObject request) throws IOException {
            long rid = rids.incrementAndGet();
            LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();
            waiting.put(rid, queue);
            try {
                request.put("rid", rid);
                synchronized (out) {
                    out.write(request.toString());
                    out.write('\n');
                    out.flush();
                }
                JSONObject reply = queue.poll(TIMEOUT_S, TimeUnit.SECONDS);
                if (reply == null) {
                    throw new IOException("no reply from the device");
                }
                return reply;
            } catch (JSONException | InterruptedException e) {
                throw new IOException(e.toString());
            } finally {
                waiting.remove(rid);
            }
        }

        private static String sessionIdOf(JSONObject reply) {
            return reply.isNull("sessionId") ? null : reply.optString("sessionId", null);
        }

        @Override
        public String launch(String appId, boolean relaunch) throws IOException {
            try {
                return sessionIdOf(call(request("launch").put("appId", appId).put("relaunch", relaunch)));
            } catch (JSONException e) {
                throw new IOException(e.toString());
            }
        }

        @Override
        public String join(String sessionId) throws IOException {
            try {
                return sessionIdOf(call(request("join").put("sessionId", sessionId == null ? "" : sessionId)));
            } catch (JSONException e) {
                throw new IOException(e.toString());
            }
        }

        @Override
        public void stop(String sessionId) throws IOException {
            try {
                call(request("stop").putOpt("sessionId", sessionId));
            } catch (JSONException e) {
                throw new IOException(e.toString());
            }
        }

        @Override
        public void setVolume(double level, boolean mute) throws IOException {
            try {
                call(request("volume").put("level", level).put("muted", mute));
                volume = level;
                muted = mute;
            } catch (JSONException e) {
                throw new IOException(e.toString());
            }
        }

        @Override public double volume() { return volume; }
        @Override public boolean muted() { return muted; }

        @Override
        public void send(String namespace, String message) throws IOException {
            try {
                call(request("message").put("ns", namespace).put("data", message));
            } catch (JSONException e) {
                throw new IOException(e.toString());
            }
        }

        @Override
        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
