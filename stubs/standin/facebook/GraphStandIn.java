// Stand-in for the Facebook Graph API v2.0 calls FacebookManager makes (/me/photos, /me/photos/uploaded,
// /me/videos, /me/videos/uploaded, /me/albums, /{photoId}, /{albumId}/photos), answering from a folder
// of local files and serving the files themselves under /files/:
//   DIR/photos/*      uploaded photos        DIR/tagged/*         tagged photos
//   DIR/videos/*      uploaded videos        DIR/tagged-videos/*  tagged videos
//   DIR/albums/NAME/* one album per folder (its first photo is the cover)
// Every call needs an access_token query parameter, or it gets a Graph error (HTTP 400).
// Run: java -cp <classes> standin.facebook.GraphStandIn --port 8766 --dir DIR
//      and start the app with -Dfacebook.graph.url=http://127.0.0.1:8766
package standin.facebook;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GraphStandIn {
    private final File dir;
    private HttpServer server;

    public GraphStandIn(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = 8766;
        String dir = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--dir".equals(args[i])) {
                dir = args[i + 1];
            }
        }
        GraphStandIn standIn = new GraphStandIn(new File(dir));
        standIn.start(port);
        System.out.println("Graph stand-in on " + standIn.baseUrl() + " serving " + new File(dir).getAbsolutePath());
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
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, URLDecoder.decode(path.substring("/files/".length()), "UTF-8"));
                return;
            }
            // Any non-empty access_token is accepted, and every other query parameter, such as
            // fields, limit or after, is ignored; the Graph API checks the token and honours those
            // parameters.
            String token = queryParameter(exchange.getRequestURI().getRawQuery(), "access_token");
            if (token == null || token.isEmpty()) {
                sendJson(exchange, 400, error("An active access token must be used to query information about the current user.", "OAuthException", 2500));
                return;
            }
            JsonObject body = answer(URLDecoder.decode(path, "UTF-8"));
            if (body == null) {
                sendJson(exchange, 404, error("Unknown path components: " + path, "OAuthException", 2500));
            } else {
                sendJson(exchange, 200, body);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path) {
        Map<String, File> photos = index();
        switch (path) {
            case "/me/photos":
                return list(photos("tagged"));
            case "/me/photos/uploaded":
                return list(photos("photos"));
            case "/me/videos":
                return list(videos("tagged-videos"));
            case "/me/videos/uploaded":
                return list(videos("videos"));
            case "/me/albums":
                return list(albums());
            default:
                break;
        }
        String[] parts = path.substring(1).split("/");
        if (parts.length == 1 && photos.containsKey(parts[0])) {
            return photo(photos.get(parts[0]));
        }
        if (parts.length == 2 && "photos".equals(parts[1]) && parts[0].startsWith("album-")) {
            File album = new File(new File(dir, "albums"), parts[0].substring("album-".length()));
            if (album.isDirectory()) {
                return list(photos("albums/" + album.getName()));
            }
        }
        return null;
    }

    /** Every photo of the folder by id, so /{photoId} finds it. */
    private Map<String, File> index() {
        Map<String, File> photos = new LinkedHashMap<>();
        for (String folder : new String[] {"photos", "tagged"}) {
            for (File file : files(folder)) {
                photos.put(id(file), file);
            }
        }
        File[] albums = new File(dir, "albums").listFiles(File::isDirectory);
        if (albums != null) {
            for (File album : albums) {
                for (File file : files("albums/" + album.getName())) {
                    photos.put(id(file), file);
                }
            }
        }
        return photos;
    }

    private List<File> files(String folder) {
        File[] files = new File(dir, folder).listFiles(File::isFile);
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isHidden()) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    private String id(File file) {
        String relative = dir.toURI().relativize(file.toURI()).getPath();
        return Integer.toString(relative.hashCode() & 0x7fffffff);
    }

    private String fileUrl(File file) {
        StringBuilder url = new StringBuilder(baseUrl()).append("/files");
        for (String part : dir.toURI().relativize(file.toURI()).getPath().split("/")) {
            try {
                url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    private JsonArray photos(String folder) {
        JsonArray data = new JsonArray();
        for (File file : files(folder)) {
            data.add(photo(file));
        }
        return data;
    }

    private JsonObject photo(File file) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id(file));
        photo.addProperty("name", file.getName());
        photo.addProperty("created_time", date(file));
        JsonArray images = new JsonArray();
        // One full-size source; the app picks the widest as the photo and the narrowest as artwork.
        JsonObject image = new JsonObject();
        image.addProperty("source", fileUrl(file));
        // Width and height are fixed at 1280 by 720 whatever the file's real size, while the Graph
        // API gives each image's real dimensions along with several scaled copies.
        image.addProperty("width", 1280);
        image.addProperty("height", 720);
        images.add(image);
        photo.add("images", images);
        return photo;
    }

    private JsonArray videos(String folder) {
        JsonArray data = new JsonArray();
        for (File file : files(folder)) {
            JsonObject video = new JsonObject();
            video.addProperty("id", id(file));
            video.addProperty("source", fileUrl(file));
            video.addProperty("description", file.getName());
            video.addProperty("created_time", date(file));
            // picture points at the video file itself, where the Graph API gives a thumbnail image
            // URL.
            video.addProperty("picture", fileUrl(file));
            data.add(video);
        }
        return data;
    }

    private JsonArray albums() {
        JsonArray data = new JsonArray();
        File[] albums = new File(dir, "albums").listFiles(File::isDirectory);
        if (albums != null) {
            Arrays.sort(albums);
            for (File album : albums) {
                JsonObject entry = new JsonObject();
                // Album ids here are "album-" plus the folder name, whereas Graph object ids are
                // numeric strings.
                entry.addProperty("id", "album-" + album.getName());
                entry.addProperty("name", album.getName());
                entry.addProperty("description", album.getName());
                entry.addProperty("created_time", date(album));
                List<File> files = files("albums/" + album.getName());
                if (!files.isEmpty()) {
                    entry.addProperty("cover_photo", id(files.get(0)));
                }
                data.add(entry);
            }
        }
        return data;
    }

    private static String date(File file) {
        // The app parses "yyyy-MM-dd'T'HH:mm:ss+SSSS", e.g. 2014-05-01T12:30:00+0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(file.lastModified()));
    }

    /**
     * The body carries only data, with no paging object, so every item comes back in one response;
     * the Graph API splits long lists into pages and adds paging cursors.
     */
    private static JsonObject list(JsonArray data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        // The code goes out as a JSON string, while the Graph API sends it as a number.
        error.addProperty("code", Integer.toString(code));
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static String queryParameter(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (name.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a file of the folder, whole or from the start of a "bytes=N-" range. */
    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File file = new File(dir, relative).getCanonicalFile();
        String root = dir.getCanonicalPath();
        if (!file.getPath().startsWith(root + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring(6).split("-")[0].trim();
            if (!first.isEmpty()) {
                start = Math.min(Long.parseLong(first), length);
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, head ? -1 : length - start);
        } else {
            exchange.sendResponseHeaders(200, head ? -1 : length);
        }
        if (head) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            long skipped = 0;
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
