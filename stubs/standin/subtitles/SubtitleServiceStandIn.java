// Stand-in for the online subtitle service's XML-RPC API (LogIn, NoOperation, GetSubLanguages,
// QuickSuggest, SearchSubtitles, DownloadSubtitles), answering from a folder of local subtitle
// files named "<Movie name>.<iso639-2 language>.srt", e.g. "Big Buck Bunny.eng.srt".
// Run: java -cp <classes> standin.subtitles.SubtitleServiceStandIn --port 8765 --dir DIR
//      --user USER --password PASSWORD   (the app's open_subtitle_base_url points at port 8765)
package standin.subtitles;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers XML-RPC posts on the loopback address from a folder of .srt files, turning each request
 * into a method name and parameter list, building a struct answer and writing it back, or a fault
 * struct on any exception. Login tokens go into an in-memory set that is only ever added to, so a
 * token stays valid until the process ends, unlike the real service, where idle sessions expire
 * and NoOperation is what keeps them alive.
 */
public class SubtitleServiceStandIn {
    private final File dir;
    private final String user;
    private final String password;
    private final Set<String> sessions = new HashSet<>();
    private HttpServer server;

    public SubtitleServiceStandIn(File dir, String user, String password) {
        this.dir = dir;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        SubtitleServiceStandIn service = new SubtitleServiceStandIn(new File(opts.getOrDefault("--dir", ".")),
                opts.getOrDefault("--user", "user"), opts.getOrDefault("--password", "password"));
        service.start(Integer.parseInt(opts.getOrDefault("--port", "8765")));
        System.out.println("subtitle service stand-in on 127.0.0.1:" + service.server.getAddress().getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try {
                Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(exchange.getRequestBody()).getDocumentElement();
                String method = text(call.getElementsByTagName("methodName").item(0));
                List<Object> params = new ArrayList<>();
                for (Node p = first(call, "params") == null ? null : first(call, "params").getFirstChild();
                     p != null; p = p.getNextSibling()) {
                    if (p instanceof Element) {
                        params.add(parse(first((Element) p, "value")));
                    }
                }
                body = ("<?xml version=\"1.0\"?><methodResponse><params><param>"
                        + write(answer(method, params)) + "</param></params></methodResponse>")
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = ("<?xml version=\"1.0\"?><methodResponse><fault>" + write(struct("faultCode", 500,
                        "faultString", String.valueOf(e))) + "</fault></methodResponse>").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private Object answer(String method, List<Object> params) throws IOException {
        switch (method) {
            case "LogIn":
                // Only the user name and password are checked; the language and user-agent
                // arguments that the real service also reads are ignored here.
                if (user.equals(params.get(0)) && password.equals(params.get(1))) {
                    String token = UUID.randomUUID().toString();
                    sessions.add(token);
                    return struct("token", token, "status", "200 OK");
                }
                return struct("status", "401 Unauthorized");
            case "NoOperation":
                return struct("status", sessions.contains(params.get(0)) ? "200 OK" : "406 No session");
            case "GetSubLanguages": {
                Set<String> codes = new HashSet<>();
                List<Object> data = new ArrayList<>();
                for (File f : files()) {
                    String iso3 = language(f);
                    if (codes.add(iso3)) {
                        Locale locale = locale(iso3);
                        data.add(struct("SubLanguageID", iso3, "LanguageName", locale.getDisplayLanguage(Locale.ENGLISH),
                                "ISO639", locale.getLanguage()));
                    }
                }
                return struct("status", "200 OK", "data", data.toArray());
            }
            default:
                break;
        }
        if (!sessions.contains(params.get(0))) {
            return struct("status", "401 Unauthorized");
        }
        List<Object> data = new ArrayList<>();
        if (method.equals("QuickSuggest")) {
            String title = String.valueOf(params.get(1)).toLowerCase(Locale.ROOT);
            Map<String, Integer> found = new LinkedHashMap<>();
            for (File f : files()) {
                if (movie(f).toLowerCase(Locale.ROOT).contains(title)) {
                    found.merge(movie(f), 1, Integer::sum);
                }
            }
            for (Map.Entry<String, Integer> e : found.entrySet()) {
                // MovieYear and MovieImdbRating are always empty, and IDMovieIMDB is derived from
                // a hash of the lowercased name rather than being a real IMDb number, unlike the
                // real service.
                data.add(struct("MovieName", e.getKey(), "MovieYear", "", "MovieKind", "movie",
                        "IDMovieIMDB", imdbId(e.getKey()), "MovieImdbRating", "", "SubtitlesFound",
                        String.valueOf(e.getValue())));
            }
        } else if (method.equals("SearchSubtitles")) {
            // Only the first query struct is read, and only its imdbid and sublanguageid, matched
            // exactly; the real service also searches by movie hash or title and accepts several
            // comma-separated languages in sublanguageid.
            Map<?, ?> query = (Map<?, ?>) ((Object[]) params.get(1))[0];
            List<File> all = files();
            for (int i = 0; i < all.size(); i++) {
                File f = all.get(i);
                if (imdbId(movie(f)).equals(query.get("imdbid")) && language(f).equals(query.get("sublanguageid"))) {
                    Locale locale = locale(language(f));
                    // IDSubtitleFile is the file's index in the sorted listing, so it shifts when
                    // files are added or removed, unlike the real service's fixed ids; MovieFPS,
                    // SubRating and the empty SubDownloadLink are fixed values here.
                    data.add(struct("MovieReleaseName", movie(f), "IDSubtitleFile", String.valueOf(i),
                            "SubDownloadsCnt", String.valueOf(all.size() - i), "SubFormat", "srt",
                            "ISO639", locale.getLanguage(), "MovieFPS", "25.000", "SubRating", "0.0",
                            "LanguageName", locale.getDisplayLanguage(Locale.ENGLISH), "SubDownloadLink", "",
                            "IDMovieImdb", imdbId(movie(f)), "SubEncoding", "UTF-8"));
                }
            }
        } else if (method.equals("DownloadSubtitles")) {
            for (Object id : (Object[]) params.get(1)) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(Files.readAllBytes(files().get(Integer.parseInt(String.valueOf(id))).toPath()));
                }
                data.add(struct("idsubtitlefile", String.valueOf(id),
                        "data", Base64.getEncoder().encodeToString(zipped.toByteArray())));
            }
        } else {
            throw new IllegalArgumentException("unknown method " + method);
        }
        return struct("status", "200 OK", "data", data.toArray());
    }

    private List<File> files() {
        List<File> result = new ArrayList<>();
        File[] listed = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".srt"));
        if (listed != null) {
            java.util.Arrays.sort(listed);
            java.util.Collections.addAll(result, listed);
        }
        return result;
    }

    private static String movie(File f) {
        String name = f.getName();
        name = name.substring(0, name.length() - 4);
        return name.substring(0, name.lastIndexOf('.'));
    }

    private static String language(File f) {
        String name = f.getName();
        name = name.substring(0, name.length() - 4);
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String imdbId(String movie) {
        return String.valueOf(Math.abs(movie.toLowerCase(Locale.ROOT).hashCode()) % 10000000);
    }

    private static Locale locale(String iso3) {
        for (String iso2 : Locale.getISOLanguages()) {
            Locale locale = new Locale(iso2);
            if (locale.getISO3Language().equals(iso3)) {
                return locale;
            }
        }
        return new Locale(iso3);
    }

    private static Map<String, Object> struct(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Element first(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Node node) {
        return node == null ? "" : node.getTextContent();
    }

    private static Object parse(Element value) {
        Element typed = null;
        for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                typed = (Element) n;
            }
        }
        if (typed == null) {
            return value.getTextContent();
        }
        switch (typed.getTagName()) {
            case "int":
            case "i4":
                return Integer.parseInt(typed.getTextContent().trim());
            case "boolean":
                return "1".equals(typed.getTextContent().trim());
            case "array": {
                List<Object> items = new ArrayList<>();
                Element data = first(typed, "data");
                for (Node n = data == null ? null : data.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        items.add(parse((Element) n));
                    }
                }
                return items.toArray();
            }
            case "struct": {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        map.put(text(first((Element) n, "name")), parse(first((Element) n, "value")));
                    }
                }
                return map;
            }
            default:
                return typed.getTextContent();
        }
    }

    private static String write(Object value) {
        if (value instanceof Integer) {
            return "<value><int>" + value + "</int></value>";
        }
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("<value><array><data>");
            for (Object item : (Object[]) value) {
                sb.append(write(item));
            }
            return sb.append("</data></array></value>").toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("<value><struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append("<member><name>").append(e.getKey()).append("</name>").append(write(e.getValue()))
                        .append("</member>");
            }
            return sb.append("</struct></value>").toString();
        }
        String s = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<value><string>" + s + "</string></value>";
    }
}
