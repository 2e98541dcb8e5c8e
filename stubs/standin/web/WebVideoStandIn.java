// Stand-in for the web pages and APIs the shared-link fetchers read (unnamed.WebHosts sends them
// here when -Dweb.standin.url=http://127.0.0.1:PORT is set), answering for local video files in DIR:
//   YouTube  /ytapi.gitnol.com/get.php?id=ID        stream links  (file DIR/youtube-ID.mp4)
//            /www.googleapis.com/youtube/v3/videos  title and ISO duration
//            /img.youtube.com/vi/ID/0.jpg           artwork (DIR/youtube-ID.jpg when present)
//   Vimeo    /vimeo.com/api/oembed.json, /vimeo.com/ID (page with data-config-url),
//            /player.vimeo.com/video/ID/config      progressive streams (file DIR/vimeo-ID.mp4)
//   TED      /www.ted.com/talks/NAME                talk page (og:title, video:duration, thumbnailUrl,
//            /download.ted.com/talks/NAME.mp4       and its download link; file DIR/NAME.mp4)
// A link to a video that has no file here gets 404 (or an empty link list), which the app reports
// as no video. Run: java -cp <classes> standin.web.WebVideoStandIn --port 8767 --dir DIR
package standin.web;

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
import java.nio.charset.StandardCharsets;

public class WebVideoStandIn {
    /** Every stand-in video lasts 1 min 2 s. */
    public static final int DURATION_SECONDS = 62;

    private final File dir;
    private HttpServer server;

    public WebVideoStandIn(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = 8767;
        String dir = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--dir".equals(args[i])) {
                dir = args[i + 1];
            }
        }
        WebVideoStandIn standIn = new WebVideoStandIn(new File(dir));
        standIn.start(port);
        System.out.println("Web video stand-in on " + standIn.baseUrl() + " serving " + new File(dir).getAbsolutePath());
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
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            String query = exchange.getRequestURI().getRawQuery();
            String base = baseUrl();
            if (path.startsWith("/ytapi.gitnol.com/get.php")) {
                String id = parameter(query, "id");
                File file = file("youtube-" + id + ".mp4");
                send(exchange, 200, "application/json", file == null ? "{\"link\":{}}"
                        : "{\"link\":{\"22\":[\"" + base + "/files/" + file.getName() + "\"]}}");
            } else if (path.startsWith("/www.googleapis.com/youtube/v3/videos")) {
                String id = parameter(query, "id");
                // The title and duration are fixed per ID ("YouTube video ID", PT1M2S), where the
                // YouTube Data API reports each video's own title and duration. An ID without a
                // file gives an empty items list.
                send(exchange, 200, "application/json", file("youtube-" + id + ".mp4") == null ? "{\"items\":[]}"
                        : "{\"items\":[{\"id\":\"" + json(id) + "\",\"snippet\":{\"title\":\"YouTube video " + json(id)
                        + "\"},\"contentDetails\":{\"duration\":\"PT1M2S\"}}]}");
            } else if (path.startsWith("/img.youtube.com/vi/")) {
                String id = path.substring("/img.youtube.com/vi/".length()).split("/")[0];
                sendFile(exchange, file("youtube-" + id + ".jpg"));
            } else if (path.equals("/vimeo.com/api/oembed.json")) {
                String id = lastNumber(parameter(query, "url"));
                if (file("vimeo-" + id + ".mp4") == null) {
                    send(exchange, 404, "application/json", "{}");
                } else {
                    send(exchange, 200, "application/json", "{\"title\":\"Vimeo video " + id
                            + "\",\"duration\":" + DURATION_SECONDS + ",\"thumbnail_url\":\"" + base + "/files/vimeo-" + id + ".jpg\"}");
                }
            } else if (path.startsWith("/vimeo.com/")) {
                String id = path.substring("/vimeo.com/".length());
                if (!id.matches("\\d+") || file("vimeo-" + id + ".mp4") == null) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                } else {
                    send(exchange, 200, "text/html", "<html><body><div class=\"player\" data-config-url=\"" + base
                            + "/player.vimeo.com/video/" + id + "/config?a=1&amp;b=2\"></div></body></html>");
                }
            } else if (path.startsWith("/player.vimeo.com/video/")) {
                String id = path.substring("/player.vimeo.com/video/".length()).split("/")[0];
                File file = file("vimeo-" + id + ".mp4");
                if (file == null) {
                    send(exchange, 404, "application/json", "{}");
                } else {
                    // Both qualities point to the same file, where the real player config lists a
                    // separate stream for each quality.
                    send(exchange, 200, "application/json", "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":\""
                            + base + "/files/" + file.getName() + "\"},{\"quality\":\"720p\",\"url\":\"" + base + "/files/"
                            + file.getName() + "\"}]}}}");
                }
            } else if (path.startsWith("/www.ted.com/talks/")) {
                String name = path.substring("/www.ted.com/talks/".length());
                if (name.isEmpty() || name.contains("/") || file(name + ".mp4") == null) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                } else {
                    send(exchange, 200, "text/html", "<html>\n<head>\n"
                            + "<meta property=\"og:title\" content=\"TED talk " + name + "\" />\n"
                            + "<meta property=\"video:duration\" content=\"" + DURATION_SECONDS + "\" />\n"
                            + "<meta itemprop=\"thumbnailUrl\" content='" + base + "/files/" + name + ".jpg' />\n"
                            + "</head>\n<body>\n"
                            + "<a href=\"https://download.ted.com/talks/" + name + ".mp4?apikey=none\">Download</a>\n"
                            + "</body>\n</html>\n");
                }
            } else if (path.startsWith("/download.ted.com/talks/")) {
                sendFile(exchange, file(path.substring("/download.ted.com/talks/".length())));
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, file(path.substring("/files/".length())));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** A plain file name inside the folder, or null. */
    private File file(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    private static String lastNumber(String text) {
        if (text == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static String json(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String parameter(String rawQuery, String name) throws IOException {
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

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a file, whole or from the start of a "bytes=N-" range; 404 for null. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read. For "bytes=N-M" the file is still sent from N
            // to its end, where an HTTP server honouring the range would stop at M.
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
