// Stand-in for the audio database service (www.theaudiodb.com) calls AudioDbApi declares, answered
// from a folder of local images named after the artists, and serving those images under /images/:
//   /api/v1/json/{apiKey}/search.php?s=ARTIST               the artist's image, DIR/ARTIST.png
//   /api/v1/json/{apiKey}/searchalbum.php?s=ARTIST[&a=ALBUM] the artist's albums, DIR/ARTIST - ALBUM.png
// (any image type: the name before the last dot counts).
// Names match without regard to case; an artist or album with no image gets null, as the service
// answers for one it doesn't know.
// Run: java -cp <classes> standin.audiodb.AudioDbStandIn --port 8768 --dir DIR
//      and start the app with -Daudiodb.url=http://127.0.0.1:8768
package standin.audiodb;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AudioDbStandIn {
    private final File dir;
    private HttpServer server;

    public AudioDbStandIn(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = 8768;
        String dir = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--dir".equals(args[i])) {
                dir = args[i + 1];
            }
        }
        AudioDbStandIn standIn = new AudioDbStandIn(new File(dir));
        standIn.start(port);
        System.out.println("Audio database stand-in on " + standIn.baseUrl() + " serving " + new File(dir).getAbsolutePath());
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            if (path.startsWith("/images/")) {
                serveImage(exchange, new File(dir, path.substring("/images/".length())));
                return;
            } else if (parts.length == 6 && path.startsWith("/api/v1/json/") && "search.php".equals(parts[5])) {
                body.add("artists", find(query.get("s"), null, false));
            } else if (parts.length == 6 && path.startsWith("/api/v1/json/") && "searchalbum.php".equals(parts[5])) {
                body.add("album", find(query.get("s"), query.get("a"), true));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The images named "ARTIST" (albums false) or "ARTIST - ALBUM" (albums true, any album when
     * album is null), or null when there are none.
     */
    private JsonArray find(String artist, String album, boolean albums) throws IOException {
        JsonArray found = new JsonArray();
        File[] files = dir.listFiles(File::isFile);
        if (artist == null || files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            int dash = base.indexOf(" - ");
            String url = baseUrl() + "/images/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            JsonObject entry = new JsonObject();
            // Artist entries carry only strArtist and strArtistThumb, unlike the service's artist
            // records, which also hold many other fields such as idArtist; code that reads any
            // other field gets nothing from this stub.
            if (!albums && dash < 0 && base.equalsIgnoreCase(artist)) {
                entry.addProperty("strArtist", base);
                entry.addProperty("strArtistThumb", url);
                found.add(entry);
            } else if (albums && dash > 0 && base.substring(0, dash).equalsIgnoreCase(artist)
                    && (album == null || base.substring(dash + 3).equalsIgnoreCase(album))) {
                // Album entries carry only strArtist, strAlbum and strAlbumThumb, unlike the
                // service's album records, which also hold fields such as idAlbum and
                // intYearReleased.
                entry.addProperty("strArtist", base.substring(0, dash));
                entry.addProperty("strAlbum", base.substring(dash + 3));
                entry.addProperty("strAlbumThumb", url);
                found.add(entry);
            }
        }
        return found.size() == 0 ? null : found;
    }

    private void serveImage(HttpExchange exchange, File file) throws IOException {
        if (!file.getParentFile().equals(dir) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
