// Stand-in for an AirPlay receiver (an Apple TV's video/photo HTTP service and its RAOP audio service) for runs and tests on this machine.
package standin.airplay;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * A small AirPlay video/photo receiver: an HTTP server answering GET /server-info, POST /play,
 * GET|POST /scrub, POST /rate, POST /stop, PUT /photo and GET /playback-info, advertised through
 * JmDNS as _airplay._tcp (TXT "pw=1" when a password is set). With a password, each connection
 * must first send a request with a valid HTTP digest Authorization (username "AirPlay", realm
 * "AirPlay", response = MD5(MD5("AirPlay:realm:password"):nonce:MD5(method:uri))); until then
 * requests get 401 with a WWW-Authenticate challenge.
 * <p>
 * On /play it fetches the Content-Location URL itself and counts the bytes. It reports what it was
 * given and its playback state on stdout and through the getters, and keeps a playback clock:
 * position runs at the rate set by /rate until the duration (--duration, seconds) is reached.
 * <p>
 * The RAOP part (RTSP on --raop-port, advertised as _raop._tcp "DEVICEID@name") answers OPTIONS
 * (same password, digest realm "raop"; it sends no Apple-Response, so the client does not
 * encrypt), ANNOUNCE, SETUP (UDP server/control/timing ports), RECORD, SET_PARAMETER, FLUSH and
 * TEARDOWN, and counts the RTP audio packets it receives.
 * <p>
 * Start: {@code java -cp CLASSPATH standin.airplay.AirPlayReceiver [--name N] [--address IP]
 * [--port P] [--raop-port P] [--password PW] [--duration S]} (port 0 picks a free port).
 */
public class AirPlayReceiver {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String REALM = "AirPlay";
    private static final String SERVICE_TYPE = "_airplay._tcp.local.";
    private static final String RAOP_SERVICE_TYPE = "_raop._tcp.local.";
    private static final String RAOP_REALM = "raop";

    public enum State { IDLE, LOADING, PLAYING, PAUSED, FINISHED, STOPPED, PHOTO }

    public enum AudioState { IDLE, ANNOUNCED, SETUP, RECORDING, FLUSHED, TORN_DOWN }

    private final String name;
    private final InetAddress address;
    private final String password;
    private final double duration;
    private final String nonce;
    private final String deviceId;

    private ServerSocket serverSocket;
    private ServerSocket rtspSocket;
    private DatagramSocket audioSocket;
    private DatagramSocket audioControlSocket;
    private DatagramSocket audioTimingSocket;
    private JmDNS jmdns;
    private volatile boolean running;

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private State state = State.IDLE;
    private String playUrl;
    private String sessionId;
    private double rate;
    private double positionBase;
    private long positionTime;
    private long fetchedBytes = -1;
    private int fetchStatus;
    private int photoCount;
    private byte[] lastPhoto;
    private int authFailures;
    private AudioState audioState = AudioState.IDLE;
    private String audioCodec;
    private String audioVolume;
    private int audioMetadataBytes;
    private long audioPackets;
    private long audioBytes;

    public AirPlayReceiver(String name, InetAddress address, int port, int raopPort, String password, double durationSeconds) throws IOException {
        this.name = name;
        this.address = address;
        this.password = password == null || password.isEmpty() ? null : password;
        this.duration = durationSeconds;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        this.nonce = hex(random);
        this.deviceId = String.format(Locale.US, "58:55:CA:%02X:%02X:%02X", random[0] & 0xFF, random[1] & 0xFF, random[2] & 0xFF);
        this.serverSocket = new ServerSocket(port, 50, address);
        this.rtspSocket = new ServerSocket(raopPort, 50, address);
        this.audioSocket = new DatagramSocket(0, address);
        // Nothing reads the control and timing sockets, so the sync and timing exchanges a real
        // receiver takes part in get no answer here; only the server port is read.
        this.audioControlSocket = new DatagramSocket(0, address);
        this.audioTimingSocket = new DatagramSocket(0, address);
    }

    public int getRaopPort() {
        return rtspSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Starts serving and advertising. */
    public void start() throws IOException {
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "AirPlayReceiver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Thread rtspAcceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                rtspAcceptLoop();
            }
        }, "AirPlayReceiver-rtsp");
        rtspAcceptor.setDaemon(true);
        rtspAcceptor.start();
        Thread audioReceiver = new Thread(new Runnable() {
            @Override
            public void run() {
                audioLoop();
            }
        }, "AirPlayReceiver-audio");
        audioReceiver.setDaemon(true);
        audioReceiver.start();

        Map<String, String> txt = new LinkedHashMap<String, String>();
        txt.put("deviceid", deviceId);
        txt.put("features", "0x7");
        txt.put("model", "AppleTV2,1");
        txt.put("srcvers", "130.14");
        if (password != null) {
            txt.put("pw", "1");
        }
        jmdns = JmDNS.create(address, "airplay-standin");
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, name, getPort(), 0, 0, txt));
        Map<String, String> raopTxt = new LinkedHashMap<String, String>();
        raopTxt.put("txtvers", "1");
        raopTxt.put("ch", "2");
        raopTxt.put("cn", "0,1");
        raopTxt.put("et", "0");
        raopTxt.put("sr", "44100");
        raopTxt.put("ss", "16");
        raopTxt.put("tp", "UDP");
        raopTxt.put("vn", "3");
        raopTxt.put("pw", password != null ? "true" : "false");
        jmdns.registerService(ServiceInfo.create(RAOP_SERVICE_TYPE, deviceId.replace(":", "") + "@" + name,
                getRaopPort(), 0, 0, raopTxt));
        report("started name=" + name + " address=" + address.getHostAddress() + " port=" + getPort()
                + " raopPort=" + getRaopPort() + " password=" + (password != null));
    }

    /** Stops advertising and serving. */
    public void stop() {
        running = false;
        if (jmdns != null) {
            try {
                jmdns.unregisterAllServices();
                jmdns.close();
            } catch (IOException ignored) {
            }
            jmdns = null;
        }
        try {
            serverSocket.close();
            rtspSocket.close();
        } catch (IOException ignored) {
        }
        audioSocket.close();
        audioControlSocket.close();
        audioTimingSocket.close();
        report("exited");
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public synchronized State getState() {
        updateClock();
        return state;
    }

    public synchronized String getPlayUrl() {
        return playUrl;
    }

    /** Bytes read from the /play URL, -1 before a fetch ended. */
    public synchronized long getFetchedBytes() {
        return fetchedBytes;
    }

    public synchronized int getFetchStatus() {
        return fetchStatus;
    }

    public synchronized double getPosition() {
        updateClock();
        return positionNow();
    }

    public synchronized double getRate() {
        return rate;
    }

    public synchronized int getPhotoCount() {
        return photoCount;
    }

    public synchronized byte[] getLastPhoto() {
        return lastPhoto;
    }

    public synchronized int getAuthFailures() {
        return authFailures;
    }

    public synchronized AudioState getAudioState() {
        return audioState;
    }

    /** The rtpmap of the announced stream, e.g. "96 AppleLossless". */
    public synchronized String getAudioCodec() {
        return audioCodec;
    }

    /** The last "volume" SET_PARAMETER value (dB, -30..0, -144 is mute). */
    public synchronized String getAudioVolume() {
        return audioVolume;
    }

    public synchronized int getAudioMetadataBytes() {
        return audioMetadataBytes;
    }

    /** RTP audio packets (payload type 96) received on the server port. */
    public synchronized long getAudioPackets() {
        return audioPackets;
    }

    /** Audio payload bytes of those packets (RTP header excluded). */
    public synchronized long getAudioBytes() {
        return audioBytes;
    }

    private void report(String event) {
        events.add(event);
        System.out.println("[AirPlayReceiver] " + event);
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                break;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "AirPlayReceiver-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** One keep-alive connection: requests are answered in order until the peer closes. */
    private void serve(Socket socket) {
        boolean authenticated = password == null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (running) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length < 2) {
                    break;
                }
                String method = parts[0].toUpperCase(Locale.US);
                String target = parts[1];
                Map<String, String> headers = new HashMap<String, String>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                int length = 0;
                if (headers.containsKey("content-length")) {
                    length = Integer.parseInt(headers.get("content-length"));
                }
                byte[] body = readFully(in, length);

                if (!authenticated) {
                    String authorization = headers.get("authorization");
                    if (authorization != null && checkDigest(authorization, method, target)) {
                        authenticated = true;
                    } else {
                        if (authorization != null) {
                            synchronized (this) {
                                authFailures++;
                            }
                            report("auth-failed " + method + " " + target);
                        }
                        Map<String, String> challenge = new LinkedHashMap<String, String>();
                        // The nonce comes last: the client splits the challenge on spaces.
                        challenge.put("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"");
                        write(out, "401 Unauthorized", challenge, null, null);
                        continue;
                    }
                }
                handle(out, method, target, headers, body);
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(OutputStream out, String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        String path = target;
        String query = "";
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        if ("/server-info".equals(path) && "GET".equals(method)) {
            // A real receiver's server-info carries more keys, such as macAddress and
            // osBuildVersion; this one sends only these five.
            NSDictionary info = new NSDictionary();
            info.put("deviceid", deviceId);
            info.put("features", 7);
            info.put("model", "AppleTV2,1");
            info.put("protovers", "1.0");
            info.put("srcvers", "130.14");
            writePlist(out, info);
        } else if ("/play".equals(path) && "POST".equals(method)) {
            String url = null;
            double start = 0;
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.contains("plist")) {
                try {
                    NSObject parsed = PropertyListParser.parse(body);
                    if (parsed instanceof NSDictionary) {
                        NSDictionary dict = (NSDictionary) parsed;
                        if (dict.containsKey("Content-Location")) {
                            url = dict.objectForKey("Content-Location").toJavaObject().toString();
                        }
                        if (dict.containsKey("Start-Position")) {
                            start = Double.parseDouble(dict.objectForKey("Start-Position").toJavaObject().toString());
                        }
                    }
                } catch (Exception e) {
                    url = null;
                }
            } else {
                for (String l : new String(body, UTF8).split("\n")) {
                    if (l.startsWith("Content-Location:")) {
                        url = l.substring("Content-Location:".length()).trim();
                    } else if (l.startsWith("Start-Position:")) {
                        start = Double.parseDouble(l.substring("Start-Position:".length()).trim());
                    }
                }
            }
            if (url == null || url.isEmpty()) {
                report("play rejected: no Content-Location");
                write(out, "400 Bad Request", null, null, null);
                return;
            }
            synchronized (this) {
                playUrl = url;
                sessionId = headers.get("x-apple-session-id");
                state = State.LOADING;
                rate = 0;
                fetchedBytes = -1;
                fetchStatus = 0;
                // The duration is the --duration setting, not the media's length that a real
                // receiver reports; Start-Position is a fraction of it, clamped to 0..1, so 0.25
                // of 120 gives 30 seconds.
                positionBase = duration * Math.max(0, Math.min(1, start));
                positionTime = System.currentTimeMillis();
            }
            report("play url=" + url + " start=" + start + " session=" + headers.get("x-apple-session-id"));
            fetch(url);
            write(out, "200 OK", null, null, null);
        } else if ("/scrub".equals(path)) {
            if ("POST".equals(method)) {
                double position = Double.parseDouble(param(query, "position", "0"));
                synchronized (this) {
                    updateClock();
                    positionBase = Math.max(0, Math.min(duration, position));
                    positionTime = System.currentTimeMillis();
                }
                report("scrub position=" + position);
                write(out, "200 OK", null, null, null);
            } else {
                String text;
                synchronized (this) {
                    updateClock();
                    text = String.format(Locale.US, "duration: %f\nposition: %f\n", playUrl == null ? 0.0 : duration, positionNow());
                }
                write(out, "200 OK", null, "text/parameters", text.getBytes(UTF8));
            }
        } else if ("/rate".equals(path) && "POST".equals(method)) {
            double value = Double.parseDouble(param(query, "value", "0"));
            synchronized (this) {
                updateClock();
                positionBase = positionNow();
                positionTime = System.currentTimeMillis();
                rate = value;
                if (state == State.LOADING || state == State.PLAYING || state == State.PAUSED) {
                    state = value > 0 ? State.PLAYING : State.PAUSED;
                }
            }
            report("rate value=" + value + " state=" + getState());
            write(out, "200 OK", null, null, null);
        } else if ("/stop".equals(path) && "POST".equals(method)) {
            synchronized (this) {
                if (state != State.IDLE) {
                    state = State.STOPPED;
                }
                rate = 0;
            }
            report("stop");
            write(out, "200 OK", null, null, null);
        } else if ("/photo".equals(path) && "PUT".equals(method)) {
            synchronized (this) {
                photoCount++;
                lastPhoto = body;
                state = State.PHOTO;
            }
            report("photo bytes=" + body.length + " asset=" + headers.get("x-apple-assetkey"));
            write(out, "200 OK", null, null, null);
        } else if ("/playback-info".equals(path) && "GET".equals(method)) {
            NSDictionary info = new NSDictionary();
            synchronized (this) {
                updateClock();
                // Like a receiver with nothing loaded, an ended or stopped video gives an empty dictionary.
                if (state == State.PLAYING || state == State.PAUSED || state == State.LOADING) {
                    // A real receiver also sends keys such as loadedTimeRanges, seekableTimeRanges
                    // and buffer flags; only these four are given here.
                    info.put("duration", duration);
                    info.put("position", positionNow());
                    info.put("rate", rate);
                    info.put("readyToPlay", state != State.LOADING);
                }
            }
            writePlist(out, info);
        } else {
            // Other paths, among them the /reverse event channel a real receiver upgrades, get
            // 404, so no playback events are pushed to the client.
            report("unknown request " + method + " " + target);
            write(out, "404 Not Found", null, null, null);
        }
    }

    /** Fetches the media the way a receiver does, then starts the clock. */
    private void fetch(final String url) {
        Thread fetcher = new Thread(new Runnable() {
            @Override
            public void run() {
                long count = 0;
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    status = connection.getResponseCode();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        count += n;
                    }
                    in.close();
                } catch (IOException e) {
                    report("fetch failed url=" + url + " error=" + e);
                }
                synchronized (AirPlayReceiver.this) {
                    if (!url.equals(playUrl)) {
                        return;
                    }
                    fetchedBytes = count;
                    fetchStatus = status;
                    // Playback begins only after the whole resource has been read with status 200,
                    // whereas a real receiver starts once enough is buffered; any other status
                    // leaves the state LOADING.
                    if (state == State.LOADING && status == 200) {
                        state = State.PLAYING;
                        rate = 1;
                        positionTime = System.currentTimeMillis();
                    }
                }
                report("fetched url=" + url + " status=" + status + " bytes=" + count + " state=" + getState());
            }
        }, "AirPlayReceiver-fetch");
        fetcher.setDaemon(true);
        fetcher.start();
    }

    private double positionNow() {
        double position = positionBase + rate * (System.currentTimeMillis() - positionTime) / 1000.0;
        return Math.max(0, Math.min(duration, position));
    }

    /** Ends playback once the clock reaches the duration. */
    private void updateClock() {
        if (state == State.PLAYING && positionNow() >= duration) {
            positionBase = duration;
            positionTime = System.currentTimeMillis();
            rate = 0;
            state = State.FINISHED;
            events.add("finished");
        }
    }

    private void rtspAcceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = rtspSocket.accept();
            } catch (IOException e) {
                break;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveRtsp(socket);
                }
            }, "AirPlayReceiver-rtsp-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * One RTSP connection. Bodies are read as Content-Length characters of UTF-8 text, the way
     * the client counts them.
     */
    private void serveRtsp(Socket socket) {
        boolean authenticated = password == null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
            while (running) {
                String requestLine = in.readLine();
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length < 2) {
                    break;
                }
                String method = parts[0].toUpperCase(Locale.US);
                String target = parts[1];
                Map<String, String> headers = new HashMap<String, String>();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                char[] body = new char[length];
                int off = 0;
                while (off < length) {
                    int n = in.read(body, off, length - off);
                    if (n < 0) {
                        throw new SocketException("connection closed in body");
                    }
                    off += n;
                }
                String cseq = headers.get("cseq") == null ? "0" : headers.get("cseq");
                if (!authenticated) {
                    String authorization = headers.get("authorization");
                    if (authorization != null && checkDigest(authorization, method, target)) {
                        authenticated = true;
                    } else {
                        if (authorization != null) {
                            synchronized (this) {
                                authFailures++;
                            }
                            report("raop auth-failed " + method + " " + target);
                        }
                        writeRtsp(out, "401 Unauthorized", cseq, "WWW-Authenticate: Digest realm=\"" + RAOP_REALM
                                + "\", nonce=\"" + nonce + "\"\r\n");
                        continue;
                    }
                }
                handleRtsp(out, method, cseq, headers, new String(body));
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handleRtsp(Writer out, String method, String cseq, Map<String, String> headers, String body) throws IOException {
        if ("OPTIONS".equals(method)) {
            writeRtsp(out, "200 OK", cseq, "Public: ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER\r\n");
        } else if ("ANNOUNCE".equals(method)) {
            String codec = null;
            for (String l : body.split("\r?\n")) {
                if (l.startsWith("a=rtpmap:")) {
                    codec = l.substring("a=rtpmap:".length()).trim();
                }
            }
            synchronized (this) {
                audioCodec = codec;
                audioState = AudioState.ANNOUNCED;
                audioPackets = 0;
                audioBytes = 0;
            }
            report("raop announce codec=" + codec + " encrypted=" + body.contains("a=rsaaeskey:"));
            writeRtsp(out, "200 OK", cseq, "");
        } else if ("SETUP".equals(method)) {
            synchronized (this) {
                audioState = AudioState.SETUP;
            }
            report("raop setup client-transport=" + headers.get("transport"));
            writeRtsp(out, "200 OK", cseq, "Transport: RTP/AVP/UDP;unicast;mode=record;server_port=" + audioSocket.getLocalPort()
                    + ";control_port=" + audioControlSocket.getLocalPort() + ";timing_port=" + audioTimingSocket.getLocalPort()
                    + "\r\nSession: 1\r\nAudio-Jack-Status: connected\r\n");
        } else if ("RECORD".equals(method)) {
            synchronized (this) {
                audioState = AudioState.RECORDING;
            }
            report("raop record rtp-info=" + headers.get("rtp-info"));
            writeRtsp(out, "200 OK", cseq, "Audio-Latency: 11025\r\n");
        } else if ("SET_PARAMETER".equals(method)) {
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.startsWith("text/parameters")) {
                for (String l : body.split("\r?\n")) {
                    if (l.startsWith("volume:")) {
                        synchronized (this) {
                            audioVolume = l.substring("volume:".length()).trim();
                        }
                        report("raop volume=" + audioVolume);
                    }
                }
            } else {
                synchronized (this) {
                    audioMetadataBytes = body.length();
                }
                report("raop metadata type=" + contentType + " length=" + body.length());
            }
            writeRtsp(out, "200 OK", cseq, "");
        } else if ("FLUSH".equals(method)) {
            synchronized (this) {
                audioState = AudioState.FLUSHED;
            }
            report("raop flush");
            writeRtsp(out, "200 OK", cseq, "");
        } else if ("TEARDOWN".equals(method)) {
            synchronized (this) {
                audioState = AudioState.TORN_DOWN;
            }
            report("raop teardown packets=" + getAudioPackets() + " bytes=" + getAudioBytes());
            writeRtsp(out, "200 OK", cseq, "");
        } else {
            report("raop unknown request " + method);
            writeRtsp(out, "501 Not Implemented", cseq, "");
        }
    }

    private static void writeRtsp(Writer out, String status, String cseq, String extraHeaders) throws IOException {
        out.write("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\nServer: AirTunes/130.14\r\n" + extraHeaders + "\r\n");
        out.flush();
    }

    /** Counts RTP audio packets (payload type 96) sent to the server port. */
    private void audioLoop() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                audioSocket.receive(packet);
            } catch (IOException e) {
                break;
            }
            // Payloads are counted, never decrypted, decoded or played.
            if (packet.getLength() > 12 && (buffer[1] & 0x7F) == 0x60) {
                boolean first;
                synchronized (this) {
                    first = audioPackets == 0;
                    audioPackets++;
                    audioBytes += packet.getLength() - 12;
                }
                if (first) {
                    report("raop audio first packet from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
                }
            }
        }
    }

    private boolean checkDigest(String authorization, String method, String target) {
        if (!authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
        while (m.find()) {
            fields.put(m.group(1).toLowerCase(Locale.US), m.group(2));
        }
        String uri = fields.get("uri");
        if (!nonce.equals(fields.get("nonce")) || uri == null || !uri.equals(target) || fields.get("response") == null) {
            return false;
        }
        String realm = fields.get("realm") == null ? REALM : fields.get("realm");
        String username = fields.get("username") == null ? "AirPlay" : fields.get("username");
        String ha1 = md5(username + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        return md5(ha1 + ":" + nonce + ":" + ha2).equalsIgnoreCase(fields.get("response"));
    }

    private void writePlist(OutputStream out, NSDictionary dict) throws IOException {
        write(out, "200 OK", null, "text/x-apple-plist+xml", dict.toXMLPropertyList().getBytes(UTF8));
    }

    /** Status line, headers and body go out in one write: the client reads the head in one read. */
    private static void write(OutputStream out, String status, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Server: AirTunes/130.14\r\n");
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
        }
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        head.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(head.toString().getBytes(UTF8));
        if (body != null) {
            bytes.write(body);
        }
        out.write(bytes.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = line.length();
                if (end > 0 && line.charAt(end - 1) == '\r') {
                    line.setLength(end - 1);
                }
                return line.toString();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[Math.max(0, length)];
        int off = 0;
        while (off < data.length) {
            int n = in.read(data, off, data.length - off);
            if (n < 0) {
                throw new SocketException("connection closed in body");
            }
            off += n;
        }
        return data;
    }

    private static String param(String query, String key, String fallback) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return fallback;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return s.toString();
    }

    public static void main(String[] args) throws Exception {
        String name = "AllConnect AirPlay stand-in";
        String host = "127.0.0.1";
        int port = 7100;
        int raopPort = 5000;
        String password = null;
        double duration = 120;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--name".equals(args[i])) {
                name = args[i + 1];
            } else if ("--address".equals(args[i])) {
                host = args[i + 1];
            } else if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--raop-port".equals(args[i])) {
                raopPort = Integer.parseInt(args[i + 1]);
            } else if ("--password".equals(args[i])) {
                password = args[i + 1];
            } else if ("--duration".equals(args[i])) {
                duration = Double.parseDouble(args[i + 1]);
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        final AirPlayReceiver receiver = new AirPlayReceiver(name, InetAddress.getByName(host), port, raopPort, password, duration);
        receiver.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                receiver.stop();
            }
        }));
        Thread.sleep(Long.MAX_VALUE);
    }
}
