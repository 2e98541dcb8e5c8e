// Stand-in for a Chromecast on the network, for runs and tests on this machine: a
// SimulatedCastReceiver served over TCP (one JSON object per line) and announced by JmDNS as
// _googlecast._tcp with TXT id and fn, as the MediaRouter and CastClient stand-ins expect.
package standin.cast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SimulatedCastReceiver;

/**
 * Wire protocol, one JSON object per line. Requests carry "rid" and get a reply with the same
 * "rid": {op:launch, appId, relaunch} -> {sessionId}; {op:join, sessionId} -> {sessionId|null};
 * {op:stop, sessionId}; {op:volume, level, muted}; {op:message, ns, data}; {op:status} ->
 * {volume, muted, appId, sessionId}. Events from the receiver have no rid: {op:message, ns,
 * data}, {op:stopped, code}, {op:volume, level, muted}.
 */
public final class CastReceiverStandIn {
    public static final String SERVICE_TYPE = "_googlecast._tcp.local.";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SimulatedCastReceiver receiver;
    private final InetAddress address;
    private final int requestedPort;
    private ServerSocket server;
    private JmDNS jmdns;
    private volatile boolean running;

    public CastReceiverStandIn(String deviceId, String friendlyName, InetAddress address, int port) {
        this.receiver = SimulatedCastReceiver.create(deviceId, friendlyName);
        this.address = address;
        this.requestedPort = port;
    }

    public SimulatedCastReceiver getReceiver() {
        return receiver;
    }

    public int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Listens and announces the device; with announce false it is only reachable by address. */
    public void start(boolean announce) throws IOException {
        // The socket is plain TCP with one JSON object per line. A real Cast receiver instead
        // speaks TLS with length-prefixed protobuf messages on its port, usually 8009. Only
        // clients that use this stub's line protocol can talk to it.
        server = new ServerSocket(requestedPort, 16, address);
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "cast-standin-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) {
                            System.err.println("cast stand-in: accept failed: " + e);
                        }
                    }
                }
            }
        }, "cast-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        if (announce) {
            jmdns = JmDNS.create(address, "cast-standin");
            // The TXT record holds only id and fn. Real Cast receivers announce further keys as
            // well, such as md for the model name, so code that reads those keys finds nothing
            // from this stub.
            Map<String, String> txt = new HashMap<>();
            txt.put("id", receiver.getDeviceId());
            txt.put("fn", receiver.getFriendlyName());
            jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, receiver.getFriendlyName(), getPort(), 0, 0, txt));
        }
    }

    public void stop() {
        running = false;
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException ignored) {
            }
            jmdns = null;
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        final Writer out;
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
        } catch (IOException e) {
            return;
        }
        SimulatedCastReceiver.Sender sender = new SimulatedCastReceiver.Sender() {
            @Override
            public void onReceiverMessage(String namespace, String message) {
                write(out, obj("op", "message", "ns", namespace, "data", message));
            }

            @Override
            public void onApplicationStopped(int statusCode) {
                write(out, obj("op", "stopped", "code", statusCode));
            }

            @Override
            public void onVolumeChanged(double level, boolean muted) {
                write(out, obj("op", "volume", "level", level, "muted", muted));
            }
        };
        receiver.attach(sender);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject request;
                try {
                    request = new JSONObject(line);
                } catch (JSONException e) {
                    continue;
                }
                JSONObject reply = handle(request, sender);
                if (reply != null && request.has("rid")) {
                    put(reply, "rid", request.optLong("rid"));
                    write(out, reply);
                }
            }
        } catch (IOException ignored) {
        } finally {
            receiver.detach(sender);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject handle(JSONObject request, SimulatedCastReceiver.Sender sender) {
        String op = request.optString("op");
        switch (op) {
            case "launch":
                return obj("sessionId", receiver.launch(request.optString("appId"), request.optBoolean("relaunch")));
            case "join":
                return obj("sessionId", receiver.join(request.optString("sessionId", "")));
            case "stop":
                receiver.stopApplication(request.has("sessionId") ? request.optString("sessionId") : null);
                return obj();
            case "volume":
                receiver.setDeviceVolume(request.optDouble("level", receiver.getVolume()), request.optBoolean("muted", receiver.isMuted()));
                return obj();
            case "message":
                receiver.receive(request.optString("ns"), request.optString("data"), sender);
                return obj();
            case "status":
                return obj("volume", receiver.getVolume(), "muted", receiver.isMuted(),
                        "appId", receiver.getRunningAppId(), "sessionId", receiver.getSessionId());
            default:
                return obj("error", "unknown op " + op);
        }
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException ignored) {
        }
    }

    private static void write(Writer out, JSONObject json) {
        synchronized (out) {
            try {
                out.write(json.toString());
                out.write('\n');
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** Runs a stand-in Chromecast: java standin.cast.CastReceiverStandIn [name] [address] [port]. */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Stand-in Chromecast";
        InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8009;
        CastReceiverStandIn standIn = new CastReceiverStandIn("standin-" + Integer.toHexString(name.hashCode()), name, address, port);
        standIn.start(true);
        System.out.println("Cast stand-in \"" + name + "\" on " + address.getHostAddress() + ":" + standIn.getPort());
        Thread.currentThread().join();
    }
}
