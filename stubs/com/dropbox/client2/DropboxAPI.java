// Stand-in for the Dropbox Core API v1 SDK's com.dropbox.client2.DropboxAPI (metadata, media links,
// account info). The account is a folder of local files: the system property "dropbox.standin.root"
// names it, or else the app key when it is an absolute path (R.string.dropbox_app_key). Media links
// point at a small HTTP server on this machine that serves the folder's files.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    public static final String ROOT_PROPERTY = "dropbox.standin.root";
    private static final long LINK_LIFETIME_MS = 4 * 60 * 60 * 1000L;
    private static HttpServer server;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** A file or folder of the account. */
    public static class Entry {
        public boolean isDir;
        public String path;
        public long bytes;
        public String modified;
        public String mimeType;
        public List<Entry> contents;

        public String fileName() {
            int slash = path.lastIndexOf('/');
            return slash < 0 ? path : path.substring(slash + 1);
        }

        public String parentPath() {
            if ("/".equals(path)) {
                return "";
            }
            int slash = path.lastIndexOf('/');
            return slash <= 0 ? "/" : path.substring(0, slash + 1);
        }
    }

    /** A streamable link to a file. */
    public static class DropboxLink {
        public final String url;
        public final Date expires;

        DropboxLink(String url, Date expires) {
            this.url = url;
            this.expires = expires;
        }
    }

    public static class Account {
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }

    public Account accountInfo() throws DropboxException {
        checkLinked();
        return new Account(root().getName());
    }

    /** Lists a path; with list set, a folder's entry carries its children (up to fileLimit when above 0). */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (!file.exists()) {
            // A missing path gives a plain DropboxException here, where the Core API gives a
            // DropboxServerException with status 404.
            throw new DropboxException("Not found: " + path);
        }
        Entry entry = toEntry(file, normalize(path));
        if (entry.isDir && list) {
            entry.contents = new ArrayList<>();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (fileLimit > 0 && entry.contents.size() >= fileLimit) {
                        break;
                    }
                    String childPath = ("/".equals(entry.path) ? "" : entry.path) + "/" + child.getName();
                    entry.contents.add(toEntry(child, childPath));
                }
            }
        }
        return entry;
    }

    /**
     * The ssl flag is ignored and links are always plain http on the loopback address, unlike the
     * Core API, which returns an https link when ssl is set.
     */
    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (!file.isFile()) {
            throw new DropboxException("Not a file: " + path);
        }
        try {
            String normalized = normalize(path);
            StringBuilder encoded = new StringBuilder();
            for (String part : normalized.substring(1).split("/")) {
                encoded.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            }
            return new DropboxLink("http://127.0.0.1:" + startServer() + "/media" + encoded,
                    new Date(System.currentTimeMillis() + LINK_LIFETIME_MS));
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    /**
     * An unlinked session raises a plain DropboxException here, where the Core SDK raises
     * DropboxUnlinkedException.
     */
    private void checkLinked() throws DropboxException {
        String token = session == null ? null : session.getOAuth2AccessToken();
        if (token == null || token.isEmpty()) {
            throw new DropboxException("Unlinked: no access token");
        }
    }

    private File root() throws DropboxException {
        String dir = System.getProperty(ROOT_PROPERTY);
        if ((dir == null || dir.isEmpty()) && session != null && session.getAppKeyPair() != null
                && session.getAppKeyPair().key != null && session.getAppKeyPair().key.startsWith("/")) {
            dir = session.getAppKeyPair().key;
        }
        if (dir == null || dir.isEmpty() || !new File(dir).isDirectory()) {
            throw new DropboxException("No account folder: set -D" + ROOT_PROPERTY + "=DIR");
        }
        return new File(dir);
    }

    private static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        String p = path.startsWith("/") ? path : "/" + path;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** Maps an account path to a file, refusing any path that leaves the account folder. */
    private File resolve(String path) throws DropboxException {
        return resolve(root(), normalize(path));
    }

    private static File resolve(File root, String path) throws DropboxException {
        try {
            File file = new File(root, path).getCanonicalFile();
            String rootPath = root.getCanonicalPath();
            if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPath + File.separator)) {
                throw new DropboxException("Outside the account: " + path);
            }
            return file;
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    private static Entry toEntry(File file, String path) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(file.lastModified()));
        entry.mimeType = entry.isDir ? null : URLConnection.guessContentTypeFromName(file.getName());
        return entry;
    }

    private synchronized int startServer() throws IOException {
        if (server == null) {
            final File root;
            try {
                root = root();
            } catch (DropboxException e) {
                throw new IOException(e.getMessage());
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/media", exchange -> serve(root, exchange));
            server.setExecutor(null);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Sends a file of the folder, whole or from the start of a "bytes=N-" range. */
    private static void serve(File root, HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath()
                    .substring("/media".length()).replace("+", "%2B"), "UTF-8");
            File file;
            try {
                file = resolve(root, normalize(path));
            } catch (DropboxException e) {
                file = null;
            }
            if (file == null || !file.isFile()) {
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
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + (length - 1) + "/" + length);
                exchange.sendResponseHeaders(206, head ? -1 : length - start);
            } else {
                exchange.sendResponseHeaders(200, head ? -1 : length);
            }
            if (!head) {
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
        } finally {
            exchange.close();
        }
    }
}
