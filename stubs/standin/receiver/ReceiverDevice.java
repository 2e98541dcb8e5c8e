// Stand-in for a Fire TV, Roku or receiver-app (AllConnect receiver) device on the network, for runs and tests on this machine: SSDP answers and a UPnP description, the app launch (HTTP POST, or Roku's /query/apps and /launch), and the JSON control session (WebSocket on 8095, Roku TCP lines on 54321) with a simulated player.
package standin.receiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the app finds and drives such a device (UpnpDeviceManager, AppLauncher, CastDevice2,
 * WebSocketConnection, TcpSocketClient, MediaCommandHandler):
 * <ul>
 * <li>SSDP: answers M-SEARCH (ssdp:all, upnp:rootdevice, its UDN or device type) and sends
 * NOTIFY alive/byebye. Device types: ALLCONNECT "urn:schemas-upnp-org:device:AllConnectReceiver:1",
 * FIRETV "urn:dial-multiscreen-org:device:dial:1" made by "Amazon.com, Inc.", ROKU
 * "urn:roku-com:device:player:1". LOCATION is http://HOST:HTTP_PORT/desc.xml.</li>
 * <li>Launch: FIRETV/ALLCONNECT get POST LOCATION + "/" + app: 201 when the app is the installed
 * one, else 404. ROKU gets GET /query/apps and POST /launch/ID on port 8060: 200.</li>
 * <li>Session: ws://HOST:8095 (Draft 17) or TCP HOST:54321, one JSON object per message (per
 * line on TCP). Commands: loadVideo, loadMusic, loadPhoto, play, pause, seek {position ms},
 * setVolume {volume 0..1}, stopStreaming, ack, exitApplication. The device answers each with a
 * statusUpdate {duration, currentTime (ms), currentVolume, playing, playbackCompleted, buffering}
 * and repeats it every status interval.</li>
 * </ul>
 */
public final class ReceiverDevice {
    public enum Kind { ALLCONNECT, FIRETV, ROKU }

    public static final String SSDP_GROUP = "239.255.255.250";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Kind kind;
    private final String name;
    private final InetAddress address;
    private final int requestedHttpPort;
    private final int wsPort;
    private final int tcpPort;
    private final int ssdpPort;
    private final String appName;
    private final String rokuAppId = "dev";
    private final long defaultDurationMs;
    private final long statusIntervalMs;
    private final String udn;

    private HttpServer http;
    private MulticastSocket ssdp;
    private ServerSocket wsServer;
    private Thread wsThread;
    private ServerSocket tcpServer;
    private Thread ssdpThread;
    private Thread tcpThread;
    private Thread ticker;
    private volatile boolean running;

    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final List<String> launches = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> searches = Collections.synchronizedList(new ArrayList<String>());

    // Player state, guarded by this.
    private String mediaUrl;
    private String mimeType;
    private String subtitleUrl;
    private String loadedCommand;
    private boolean playing;
    private boolean completed;
    private long basePositionMs;
    private long baseTimeMs;
    private long durationMs;
    private double volume = 0.5;
    private volatile int fetchStatus;
    private volatile long fetchedBytes;

    public ReceiverDevice(Kind kind, String name, InetAddress address, int httpPort, int wsPort, int tcpPort,
                          int ssdpPort, String appName, long defaultDurationMs, long statusIntervalMs) {
        this.kind = kind;
        this.name = name;
        this.address = address;
        this.requestedHttpPort = httpPort;
        this.wsPort = wsPort;
        this.tcpPort = tcpPort;
        this.ssdpPort = ssdpPort;
        this.appName = appName;
        this.defaultDurationMs = defaultDurationMs;
        this.statusIntervalMs = statusIntervalMs;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes((kind + "/" + name).getBytes(UTF8));
    }

    /**
     * The app names the app launches (CastManager and AppModule set them): "Streambels" on Fire TV
     * and the receiver app, "AllConnect" on Roku.
     */
    public static String defaultAppName(Kind kind) {
        return kind == Kind.ROKU ? "AllConnect" : "Streambels";
    }

    /** Defaults the code expects: WebSocket 8095, TCP 54321, SSDP 1900; Roku's HTTP on 8060. */
    public ReceiverDevice(Kind kind, String name, InetAddress address, int httpPort) {
        this(kind, name, address, httpPort, 8095, 54321, 1900, defaultAppName(kind), 300000, 1000);
    }

    public synchronized void start() throws IOException {
        running = true;
        http = HttpServer.create(new InetSocketAddress(address, requestedHttpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleHttp(exchange);
            }
        });
        http.start();

        if (kind == Kind.ROKU) {
            tcpServer = new ServerSocket();
            tcpServer.setReuseAddress(true);
            tcpServer.bind(new InetSocketAddress(address, tcpPort));
            tcpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptTcp();
                }
            }, "receiver-tcp");
            tcpThread.setDaemon(true);
            tcpThread.start();
        } else {
            wsServer = new ServerSocket();
            wsServer.setReuseAddress(true);
            wsServer.bind(new InetSocketAddress(address, wsPort));
            wsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptWebSockets();
                }
            }, "receiver-ws");
            wsThread.setDaemon(true);
            wsThread.start();
        }

        ssdp = new MulticastSocket(ssdpPort);
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            if (ni != null) {
                ssdp.setNetworkInterface(ni);
                ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), ssdpPort), ni);
            } else {
                ssdp.joinGroup(InetAddress.getByName(SSDP_GROUP));
            }
            ssdp.setLoopbackMode(false);
        } catch (IOException e) {
            // Without multicast on this interface the device still answers M-SEARCH sent to it.
            System.err.println("ReceiverDevice: multicast unavailable (" + e.getMessage() + "), unicast M-SEARCH only");
        }
        ssdpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serveSsdp();
            }
        }, "receiver-ssdp");
        ssdpThread.setDaemon(true);
        ssdpThread.start();

        ticker = new Thread(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, "receiver-status");
        ticker.setDaemon(true);
        ticker.start();
        announce("ssdp:alive");
    }

    public void stop() {
        running = false;
        announce("ssdp:byebye");
        for (Session s : sessions) {
            s.close();
        }
        closeQuietly(wsServer);
        closeQuietly(tcpServer);
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
        if (ticker != null) {
            ticker.interrupt();
        }
    }

    // ---- what the device was told, and its state ----

    public String getUdn() { return udn; }
    public Kind getKind() { return kind; }
    public String getDeviceType() {
        switch (kind) {
            case FIRETV: return "urn:dial-multiscreen-org:device:dial:1";
            case ROKU: return "urn:roku-com:device:player:1";
            default: return "urn:schemas-upnp-org:device:AllConnectReceiver:1";
        }
    }
    public String getManufacturer() {
        switch (kind) {
            case FIRETV: return "Amazon.com, Inc.";
            case ROKU: return "Roku";
            default: return "Selrirex";
        }
    }
    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getSsdpPort() { return ssdp.getLocalPort(); }
    public String getLocation() { return "http://" + address.getHostAddress() + ":" + getHttpPort() + "/desc.xml"; }
    public List<String> getLaunches() { synchronized (launches) { return new ArrayList<String>(launches); } }
    public List<String> getSearches() { synchronized (searches) { return new ArrayList<String>(searches); } }
    public boolean isSessionOpen() { return !sessions.isEmpty(); }

    /** Every command received on the session, in order ("command" plus its fields). */
    public List<JSONObject> getReceived() { synchronized (received) { return new ArrayList<JSONObject>(received); } }

    public List<String> getReceivedCommands() {
        List<String> out = new ArrayList<String>();
        for (JSONObject o : getReceived()) {
            out.add(o.optString("command"));
        }
        return out;
    }

    /** Waits until a command of that name has arrived; returns the last one, or null on timeout. */
    public JSONObject awaitCommand(String command, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            List<JSONObject> all = getReceived();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (command.equals(all.get(i).optString("command"))) {
                    return all.get(i);
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public synchronized String getMediaUrl() { return mediaUrl; }
    public synchronized String getMimeType() { return mimeType; }
    public synchronized String getSubtitleUrl() { return subtitleUrl; }
    public synchronized String getLoadedCommand() { return loadedCommand; }
    public synchronized boolean isPlaying() { advance(); return playing; }
    public synchronized boolean isCompleted() { advance(); return completed; }
    public synchronized long getPositionMs() { advance(); return position(); }
    public synchronized long getDurationMs() { return durationMs; }
    public synchronized double getVolume() { return volume; }
    /** HTTP status and bytes of the first read of the loaded media (0 until it was fetched). */
    public int getFetchStatus() { return fetchStatus; }
    public long getFetchedBytes() { return fetchedBytes; }

    // ---- HTTP: description, launch, Roku ECP ----

    private void handleHttp(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        drain(ex.getRequestBody());
        if ("GET".equals(method) && ("/desc.xml".equals(path) || "/".equals(path))) {
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
            if (kind == Kind.FIRETV) {
                ex.getResponseHeaders().add("Application-URL", getLocation() + "/");
            }
            reply(ex, 200, description());
        } else if ("POST".equals(method) && path.startsWith("/desc.xml/") && kind != Kind.ROKU) {
            String app = path.substring("/desc.xml/".length());
            if (appName == null || appName.equals(app)) {
                launches.add(app);
                ex.getResponseHeaders().add("Location", getLocation() + "/" + app + "/run");
                reply(ex, 201, "");
            } else {
                reply(ex, 404, "");
            }
        } else if ("GET".equals(method) && "/query/apps".equals(path) && kind == Kind.ROKU) {
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=\"utf-8\"");
            reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n"
                    + "\t<app id=\"tvinput.hdmi1\" type=\"tvin\" version=\"1.0.0\">HDMI 1</app>\n"
                    + "\t<app id=\"" + rokuAppId + "\" type=\"appl\" version=\"1.0.0\">"
                    + escape(appName == null ? defaultAppName(kind) : appName) + "</app>\n</apps>\n");
        } else if ("POST".equals(method) && path.startsWith("/launch/") && kind == Kind.ROKU) {
            String id = path.substring("/launch/".length());
            if (rokuAppId.equals(id)) {
                launches.add(appName == null ? defaultAppName(kind) : appName);
                reply(ex, 200, "");
            } else {
                reply(ex, 404, "");
            }
        } else {
            // Every other request gets 404, including a DIAL GET on an application URL for its
            // state and ECP endpoints other than /query/apps and /launch, which real devices
            // answer.
            reply(ex, 404, "");
        }
    }

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "  <device>\n"
                + "    <deviceType>" + getDeviceType() + "</deviceType>\n"
                + "    <friendlyName>" + escape(name) + "</friendlyName>\n"
                + "    <manufacturer>" + escape(getManufacturer()) + "</manufacturer>\n"
                + "    <modelName>" + kind.name().toLowerCase(Locale.US) + " stand-in</modelName>\n"
                + "    <modelNumber>1</modelNumber>\n"
                + "    <serialNumber>1</serialNumber>\n"
                + "    <UDN>" + udn + "</UDN>\n"
                + "  </device>\n"
                + "</root>\n";
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(UTF8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        }
        ex.close();
    }

    // ---- SSDP ----

    private void serveSsdp() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
            } catch (IOException e) {
                break;
            }
            String msg = new String(p.getData(), 0, p.getLength(), UTF8);
            if (!msg.startsWith("M-SEARCH")) {
                continue;
            }
            String st = header(msg, "ST");
            if (st == null) {
                continue;
            }
            searches.add(st);
            List<String> answers = new ArrayList<String>();
            if ("ssdp:all".equals(st)) {
                answers.add("upnp:rootdevice");
                answers.add(udn);
                answers.add(getDeviceType());
            } else if ("upnp:rootdevice".equals(st) || udn.equals(st) || getDeviceType().equals(st)
                    || (kind == Kind.ROKU && "roku:ecp".equals(st))) {
                answers.add(st);
            }
            for (String a : answers) {
                String r = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + getLocation() + "\r\n"
                        + "SERVER: Linux/1.0 UPnP/1.0 ReceiverStandIn/1.0\r\n"
                        + "ST: " + a + "\r\n"
                        + "USN: " + usn(a) + "\r\n"
                        + "\r\n";
                // Answers go out at once and the MX header is ignored; under UPnP a device waits a
                // random delay of up to MX seconds before replying.
                send(r, p.getSocketAddress());
            }
        }
    }

    private void announce(String nts) {
        if (ssdp == null) {
            return;
        }
        for (String nt : new String[]{"upnp:rootdevice", udn, getDeviceType()}) {
            String m = "NOTIFY * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_GROUP + ":" + ssdpPort + "\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "LOCATION: " + getLocation() + "\r\n"
                    + "NT: " + nt + "\r\n"
                    + "NTS: " + nts + "\r\n"
                    + "SERVER: Linux/1.0 UPnP/1.0 ReceiverStandIn/1.0\r\n"
                    + "USN: " + usn(nt) + "\r\n"
                    + "\r\n";
            try {
                send(m, new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), ssdpPort));
            } catch (IOException e) {
                // no multicast route: the device is still found by M-SEARCH
            }
        }
    }

    private String usn(String st) {
        return udn.equals(st) ? udn : udn + "::" + st;
    }

    private void send(String msg, SocketAddress to) {
        byte[] b = msg.getBytes(UTF8);
        try {
            ssdp.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            // answer lost, as on a real network
        }
    }

    private static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) {
                return line.substring(c + 1).trim();
            }
        }
        return null;
    }

    // ---- session ----

    private void acceptTcp() {
        while (running) {
            try {
                final Socket s = tcpServer.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveTcp(s);
                    }
                }, "receiver-tcp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private void serveTcp(final Socket s) {
        Session session = null;
        try {
            final Writer w = new OutputStreamWriter(s.getOutputStream(), UTF8);
            session = new Session() {
                @Override
                void sendText(String text) throws IOException {
                    synchronized (w) {
                        w.write(text + "\n");
                        w.flush();
                    }
                }

                @Override
                void close() {
                    closeQuietly(s);
                }
            };
            sessions.add(session);
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.length() > 0) {
                    onMessage(session, line);
                }
            }
        } catch (IOException e) {
            // session over
        } finally {
            if (session != null) {
                sessions.remove(session);
            }
            closeQuietly(s);
        }
    }

    // A WebSocket endpoint (RFC 6455, as Java-WebSocket's Draft_17 client speaks it): the
    // upgrade, then text frames each way; close and ping are answered.
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private void acceptWebSockets() {
        while (running) {
            try {
                final Socket s = wsServer.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveWebSocket(s);
                    }
                }, "receiver-ws-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private void serveWebSocket(final Socket s) {
        Session session = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            final OutputStream out = new java.io.BufferedOutputStream(s.getOutputStream());
            String key = null;
            String line;
            // Only Sec-WebSocket-Key is read: the request line, Upgrade, Connection and
            // Sec-WebSocket-Version headers go unchecked, whereas RFC 6455 has the server refuse a
            // handshake that lacks them.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int c = line.indexOf(':');
                if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(c + 1).trim();
                }
            }
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(UTF8));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(UTF8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(UTF8));
            out.flush();
            session = new Session() {
                @Override
                void sendText(String text) throws IOException {
                    writeFrame(out, 0x1, text.getBytes(UTF8));
                }

                @Override
                void close() {
                    try {
                        writeFrame(out, 0x8, new byte[]{0x03, (byte) 0xE8});
                    } catch (IOException e) {
                        // closing anyway
                    }
                    closeQuietly(s);
                }
            };
            sessions.add(session);
            java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                // Unmasked client frames are accepted here; RFC 6455 requires a server to close
                // the connection when it receives one.
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0F;
                if (opcode == 0x8) {
                    sessions.remove(session);
                    synchronized (out) {
                        writeFrame(out, 0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    }
                    break;
                } else if (opcode == 0x9) {
                    writeFrame(out, 0xA, payload);
                } else if (opcode == 0x1 || opcode == 0x0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        onMessage(session, new String(message.toByteArray(), UTF8));
                        message.reset();
                    }
                }
            }
        } catch (EOFException e) {
            // peer went away
        } catch (Exception e) {
            // session over
        } finally {
            if (session != null) {
                sessions.remove(session);
            }
            closeQuietly(s);
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xFF);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) (((long) payload.length >> (8 * i)) & 0xFF));
                }
            }
            out.write(payload);
            out.flush();
        }
    }

    void onMessage(Session from, String text) {
        JSONObject cmd;
        try {
            cmd = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        received.add(cmd);
        String c = cmd.optString("command");
        synchronized (this) {
            advance();
            if ("loadVideo".equals(c) || "loadMusic".equals(c)) {
                load(cmd, c);
                subtitleUrl = "loadVideo".equals(c) ? emptyToNull(cmd.optString("SubtitleUrl", null)) : null;
                basePositionMs = Math.max(0, cmd.optLong("position", 0));
                long d = cmd.optLong("duration", 0);
                durationMs = d > 0 ? d : defaultDurationMs;
                if (cmd.has("volume")) {
                    volume = cmd.optDouble("volume", volume);
                }
                playing = true;
            } else if ("loadPhoto".equals(c)) {
                load(cmd, c);
                subtitleUrl = null;
                basePositionMs = 0;
                durationMs = 0;
                playing = false;
            } else if ("play".equals(c)) {
                if (mediaUrl != null && durationMs > 0) {
                    if (completed) {
                        basePositionMs = 0;
                    }
                    playing = true;
                    completed = false;
                }
            } else if ("pause".equals(c)) {
                basePositionMs = position();
                playing = false;
            } else if ("seek".equals(c)) {
                basePositionMs = Math.max(0, Math.min(cmd.optLong("position", 0), durationMs));
                completed = false;
            } else if ("setVolume".equals(c)) {
                volume = Math.max(0, Math.min(1, cmd.optDouble("volume", volume)));
            } else if ("stopStreaming".equals(c)) {
                mediaUrl = null;
                mimeType = null;
                subtitleUrl = null;
                loadedCommand = null;
                playing = false;
                completed = false;
                basePositionMs = 0;
                durationMs = 0;
            } else if ("exitApplication".equals(c)) {
                from.close();
                return;
            } else {
                return;
            }
            baseTimeMs = System.currentTimeMillis();
        }
        try {
            from.sendText(statusJson());
        } catch (Exception e) {
            sessions.remove(from);
        }
    }

    private void load(JSONObject cmd, String c) {
        mediaUrl = cmd.optString("mediaURL", null);
        mimeType = cmd.optString("mimeType", null);
        loadedCommand = c;
        completed = false;
        fetchStatus = 0;
        fetchedBytes = 0;
        final String url = mediaUrl;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        }, "receiver-fetch");
        t.setDaemon(true);
        t.start();
    }

    /** Reads the start of the media as a player would, to show that the URL it was sent serves. */
    private void fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            int code = c.getResponseCode();
            long n = 0;
            if (code < 400) {
                InputStream in = c.getInputStream();
                byte[] b = new byte[8192];
                int r;
                // At most 64 KiB are read before the connection is dropped, while a real player
                // keeps streaming the media.
                while (n < 65536 && (r = in.read(b)) > 0) {
                    n += r;
                }
                in.close();
            }
            c.disconnect();
            fetchedBytes = n;
            fetchStatus = code;
        } catch (Exception e) {
            fetchStatus = -1;
        }
    }

    /** Call with this held: moves the position on with the clock and ends playback at the end. */
    private void advance() {
        if (playing && durationMs > 0 && position() >= durationMs) {
            basePositionMs = durationMs;
            baseTimeMs = System.currentTimeMillis();
            playing = false;
            completed = true;
        }
    }

    private long position() {
        long p = basePositionMs + (playing ? System.currentTimeMillis() - baseTimeMs : 0);
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    String statusJson() {
        JSONObject o = new JSONObject();
        try {
            synchronized (this) {
                advance();
                o.put("command", "statusUpdate");
                o.put("duration", (int) durationMs);
                o.put("currentTime", (int) position());
                o.put("currentVolume", volume);
                o.put("playing", playing);
                o.put("playbackCompleted", completed);
                // buffering is always false, and the position follows the wall clock from the load
                // whether or not the media could be fetched or played; a real player reports
                // buffering and stalls while it waits for data.
                o.put("buffering", false);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private void broadcastStatus() {
        String s = statusJson();
        for (Session session : sessions) {
            // The first status goes out one interval after the session opens: TcpSocketClient
            // starts reading before CastDevice2 has its protocol handler.
            if (System.currentTimeMillis() - session.openedAt >= Math.min(statusIntervalMs, 500)) {
                try {
                    session.sendText(s);
                } catch (Exception e) {
                    sessions.remove(session);
                }
            }
        }
    }

    private void tick() {
        long lastNotify = System.currentTimeMillis();
        while (running) {
            try {
                Thread.sleep(statusIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
            broadcastStatus();
            // Re-announce well within max-age, so control points keep the device.
            if (System.currentTimeMillis() - lastNotify > 60000) {
                lastNotify = System.currentTimeMillis();
                announce("ssdp:alive");
            }
        }
    }

    // ---- helpers ----

    abstract static class Session {
        final long openedAt = System.currentTimeMillis();
        abstract void sendText(String text) throws IOException;
        abstract void close();
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void drain(InputStream in) throws IOException {
        byte[] b = new byte[1024];
        while (in.read(b) > 0) {
            // discard
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /**
     * java standin.receiver.ReceiverDevice [--kind allconnect|firetv|roku] [--name NAME]
     * [--address 127.0.0.1] [--port HTTP_PORT] [--ws-port 8095] [--tcp-port 54321]
     * [--ssdp-port 1900] [--app-name Streambels|AllConnect (Roku)] [--duration-ms 300000]
     * [--status-interval-ms 1000]; HTTP_PORT defaults to 8099, and to 8060 for Roku.
     */
    public static void main(String[] args) throws Exception {
        Kind kind = Kind.ALLCONNECT;
        String name = null;
        String host = "127.0.0.1";
        Integer port = null;
        int wsPort = 8095;
        int tcpPort = 54321;
        int ssdpPort = 1900;
        String app = null;
        long duration = 300000;
        long interval = 1000;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            if ("--kind".equals(args[i])) {
                kind = Kind.valueOf(v.toUpperCase(Locale.US));
            } else if ("--name".equals(args[i])) {
                name = v;
            } else if ("--address".equals(args[i])) {
                host = v;
            } else if ("--port".equals(args[i])) {
                port = Integer.valueOf(v);
            } else if ("--ws-port".equals(args[i])) {
                wsPort = Integer.parseInt(v);
            } else if ("--tcp-port".equals(args[i])) {
                tcpPort = Integer.parseInt(v);
            } else if ("--ssdp-port".equals(args[i])) {
                ssdpPort = Integer.parseInt(v);
            } else if ("--app-name".equals(args[i])) {
                app = v;
            } else if ("--duration-ms".equals(args[i])) {
                duration = Long.parseLong(v);
            } else if ("--status-interval-ms".equals(args[i])) {
                interval = Long.parseLong(v);
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (app == null) {
            app = defaultAppName(kind);
        }
        if (name == null) {
            name = kind == Kind.ROKU ? "Roku stand-in" : kind == Kind.FIRETV ? "Fire TV stand-in" : "AllConnect receiver stand-in";
        }
        // Roku's control URL is built on port 8060 by the app.
        int httpPort = port != null ? port : (kind == Kind.ROKU ? 8060 : 8099);
        final ReceiverDevice device = new ReceiverDevice(kind, name, InetAddress.getByName(host), httpPort,
                wsPort, tcpPort, ssdpPort, app, duration, interval);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                device.stop();
            }
        }));
        System.out.println(kind + " stand-in \"" + name + "\" at " + device.getLocation() + " (" + device.getUdn()
                + "), session on " + (kind == Kind.ROKU ? "tcp " + tcpPort : "ws " + wsPort));
        Thread.currentThread().join();
    }
}
