package unnamed;

/**
 * The web addresses the link fetchers (YouTube, Vimeo, TED) call. A run on this machine points
 * them all at one stand-in server with -Dweb.standin.url=http://127.0.0.1:PORT: then
 * "https://vimeo.com/123" is fetched as "http://127.0.0.1:PORT/vimeo.com/123". Unset, every
 * address is used as it is.
 */
public final class WebHosts {
    public static final String STANDIN_PROPERTY = "web.standin.url";

    private WebHosts() {
    }

    public static String map(String url) {
        String standIn = System.getProperty(STANDIN_PROPERTY);
        if (standIn == null || standIn.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0 || url.startsWith(standIn)) {
            return url;
        }
        return standIn + "/" + url.substring(scheme + 3);
    }
}
