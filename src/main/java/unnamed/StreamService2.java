package unnamed;

import android.net.Uri;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a shared text (a YouTube, Vimeo or TED link) into a MediaInfo for the URL-parsing
 * dialog. The view hears onDeviceSelected when parsing starts, onMediaChanged with the result,
 * onConnecting when parsing fails and onDisconnected for a YouTube playlist, which is not
 * supported. Only one parse runs at a time.
 */
public class StreamService2 implements TedFetcherListener {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");
    private static final int YOUTUBE_QUALITY_MEDIUM = 1;
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    private static final String STREAM_API_KEY = "YOUR_STREAM_API_KEY";

    private final AllConnectApplication application;
    private ConnectionListener view;
    private UrlFetcher fetcher;
    private String parsingText;

    public StreamService2(AllConnectApplication application) {
        this.application = application;
    }

    public void parseUrl(String sharedText, ConnectionListener view, String callerName) {
        this.view = view;
        Logger.info("parseUrl(%s) from %s", sharedText, callerName);
        stopFetcher();
        parsingText = sharedText;
        String url = findUrl(sharedText);
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null || uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        if (host.endsWith("youtube.com") || host.endsWith("youtu.be")) {
            String videoId = host.endsWith("youtu.be") ? uri.getLastPathSegment() : uri.getQueryParameter("v");
            if (videoId == null || videoId.isEmpty()) {
                // A link with a list but no video names a playlist.
                if (uri.getQueryParameter("list") != null) {
                    view.onDisconnected();
                } else {
                    view.onConnecting();
                }
                return;
            }
            fetcher = new YouTubeLoader(videoId, this, YOUTUBE_QUALITY_MEDIUM, GOOGLE_API_KEY, STREAM_API_KEY);
        } else if (host.endsWith("vimeo.com")) {
            fetcher = new VimeoLoader(url, this, application);
        } else if (host.endsWith("ted.com")) {
            fetcher = new TedUrlFetcher(url, this);
        } else {
            view.onConnecting();
            return;
        }
        view.onDeviceSelected(callerName);
        fetcher.start();
    }

    /**
     * Stops the parse only when it is the one started for this text.
     */
    public void cancelParsing(String sharedText) {
        if (parsingText != null && parsingText.equals(sharedText)) {
            stopFetcher();
        }
    }

    public void detach() {
        stopFetcher();
        view = null;
    }

    @Override
    public void onMediaFound(MediaInfo media) {
        fetcher = null;
        if (view != null) {
            view.onMediaChanged(media);
        }
    }

    @Override
    public void onFetchFailed() {
        fetcher = null;
        if (view != null) {
            view.onConnecting();
        }
    }

    private void stopFetcher() {
        if (fetcher != null) {
            fetcher.stop();
            fetcher = null;
        }
        parsingText = null;
    }

    private static String findUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
