/*
 * Turns a YouTube video id into an MP4 MediaInfo for a TedFetcherListener. start runs one
 * AsyncTask with the watch URL and id; in the background it first calls fetchMetadata, which
 * stores title and duration from the YouTube Data API into fields, then calls fetchVideoLinks up
 * to four times until it gets a non-empty list of stream links. That list is reduced to one URL by
 * the requested quality with fallbacks, and deliverResult on the main thread builds the MediaInfo
 * from the URL, the stored fields and a thumbnail URL, or reports failure when the URL is null.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeLoader implements UrlFetcher {

    /**
     * The three accepted quality values; with any other value resolveUrl selects a URL only when
     * exactly one link comes back.
     */
    private static int QUALITY_LOW = 0;
    private static int QUALITY_MEDIUM = 1;
    private static int QUALITY_HIGH = 2;

    /**
     * googleApiKey authenticates the metadata request; streamApiKey goes into the stream-link
     * request.
     */
    private final String googleApiKey;
    private final String streamApiKey;
    /**
     * Created once with the loader, so start can succeed only a single time, because an AsyncTask
     * may be executed once.
     */
    private final AsyncTask<String, String, String> task = new YouTubeTask();
    /**
     * videoId feeds the link request and the thumbnail URL; quality chooses the fallback chain in
     * resolveUrl.
     */
    private String videoId;
    private TedFetcherListener listener;
    private int quality;
    /**
     * durationMs and title are written by fetchMetadata on the background thread and read by
     * deliverResult afterwards; they stay 0 and null when metadata fails, and a 403 sets the title
     * to forbidden.
     */
    private long durationMs;
    private String title;

    public YouTubeLoader(final String videoId, TedFetcherListener listener, int quality,
            final String googleApiKey, final String streamApiKey) {
        this.listener = listener;
        this.quality = quality;
        this.googleApiKey = googleApiKey;
        this.streamApiKey = streamApiKey;
        this.videoId = videoId;
    }

    /**
     * Passes the watch URL, used only in logs, and the raw id as the task's two parameters.
     */
    @Override public void start() {
        if (task != null){
            task.execute("https://www.youtube.com/watch?v=" + videoId, videoId);
        }
    }

    /**
     * Cancelling means AsyncTask skips onPostExecute, so after a successful cancel the listener
     * receives neither callback.
     */
    @Override public void stop() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Fetches all stream links for videoId and keeps those of three known formats. Returns null
     * for a null id, a body that does not parse into an object with a link object, a link that is
     * not a valid URI, or no links at all; returns an empty list when links exist but none match
     * the three formats. Network failures propagate as IOException.
     */
    public ArrayList<VideoLink> fetchVideoLinks(final int connectionTimeoutMs)
            throws IOException, TimeoutException {

        if (videoId == null) {
            return null;
        }
        final String ytUrl =
                "https://ytapi.gitnol.com/get.php?id=" + videoId + "&apikey="
                        + streamApiKey + "&all=1";
        // the API key is kept out of the log
        final String loggedUrl = ytUrl.replace("&apikey=" + streamApiKey, "&apikey=***");
        Logger.d("ytURL = %s", loggedUrl);

        // A new client per call; its connection manager is shut down in the outer finally, so
        // nothing is reused between retries.
        final HttpClient clients = new DefaultHttpClient();
        clients.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)");

        // The same timeout applies to connecting and to each socket read; resolveUrl passes 30500
        // ms.
        clients.getParams()
                .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(connectionTimeoutMs));
        HttpParams params = clients.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMs);
        HttpConnectionParams.setSoTimeout(params, connectionTimeoutMs);

        final HttpGet getRequest = new HttpGet(WebHosts.map(ytUrl));

        final StringBuilder stringBuilder = new StringBuilder();
        try {
            final HttpResponse getresp = clients.execute(getRequest);

            // An IOException from execute or reading reaches resolveUrl, which counts it as a
            // failed attempt; the nested finally blocks close the stream and shut down the client
            // on every path.
            final InputStream is = getresp.getEntity().getContent();
            try {
                final BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                // ugly hack for invalid \u0026 entities
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line.replace("\\u0026", "&"));
                }
            } finally {
                is.close();
            }
        } finally {
            clients.getConnectionManager().shutdown();
        }

        final String json = stringBuilder.toString();

        final HashMap<String, String> formatToDownloadMap = new HashMap<String, String>();

        // Expected shape: an object whose link field maps each format key to an array of
        // URL-encoded stream URLs; each is decoded as UTF-8 and normalized before it is stored.
        try {
            final JSONObject jsonObject = (JSONObject) new JSONObject(json);

            final JSONObject linkObject = jsonObject.getJSONObject("link");
            final Iterator<String> keyItr = linkObject.keys();
            while (keyItr.hasNext()){

                final String itag = keyItr.next();
                final JSONArray links = linkObject.getJSONArray(itag);
                // Only the first URL in each array is kept.
                final URI uri = (new URI(URLDecoder.decode((links.get(0)).toString(), "UTF-8"))).normalize();

                Logger.d("YouTube streaming URI: " + uri);
                formatToDownloadMap.put(itag, uri.toString());
            }

        } catch (URISyntaxException e1) {
            Logger.warn("YtUrl = %s", loggedUrl);
            return null;
        } catch (JSONException e1) {
            Logger.warn("JSON response = %s", json);
            return null;
        }

        // An empty link object reaches here without error; turning it into null makes the caller
        // try again.
        if (formatToDownloadMap.size() == 0) {
            Logger.warn("Couldn't find any URLs for video ID: %s", videoId);
            return null;
        }

        // Only these three format keys are kept; each type string carries the word low, medium or
        // high that the pick methods search for, and the container label becomes VideoLink.format,
        // matched against mp4.
        final HashMap<String, VideoFormat> allowedFormats = new HashMap<String, VideoFormat>();

        final VideoFormat vf22 = new VideoFormat("18", "MP4", "Low Quality - 480x360");
        allowedFormats.put("18", vf22);

        final VideoFormat vf38 = new VideoFormat("22", "MP4", "Medium Quality - 1280x720");
        allowedFormats.put("22", vf38);

        final VideoFormat vf38b = new VideoFormat("37", "MP4", "High Quality - 1920x1080");
        allowedFormats.put("37", vf38b);

        final ArrayList<VideoLink> videos = new ArrayList<VideoLink>();

        // HashMap iteration order is unspecified, so the list order is not fixed; the pickers do
        // not depend on it because each quality word occurs in one format only.
        for (final String itag : allowedFormats.keySet()) {
            final VideoFormat video = allowedFormats.get(itag);
            if (formatToDownloadMap.containsKey(itag)) {
                videos.add(new VideoLink(video.container, video.type, formatToDownloadMap.get(itag)));
            }
        }
        return videos;
    }

    /**
     * Requests snippet and contentDetails for the id from the YouTube Data API and stores the
     * first item's duration and title; a null or empty id does nothing. JSON, number and I/O
     * errors are logged and swallowed, and if the title parse fails, the duration stored just
     * before it remains.
     */
    public void fetchMetadata(final String videoId, final int timeoutMs) {
        if (!TextUtils.isEmpty(videoId)) {
            String encodedParam;
            try {
                // The id is URL-encoded before going into the query; UTF-8 is a charset every Java
                // platform must support, so this catch does not trigger for it.
                encodedParam = URLEncoder.encode(videoId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e.getMessage());
                return;
            }

            final String callUrl = String.format(
                    "https://www.googleapis.com/youtube/v3/videos" + "?id=%s" + "&key=%s" + "&part=snippet,contentDetails",
                    encodedParam, googleApiKey);
            // the API key is kept out of the log
            Logger.d("Fetching metadata with url " + callUrl.replace("&key=" + googleApiKey, "&key=***"));
            final HttpClient client = new DefaultHttpClient();
            try {
                final HttpGet metaRequest = new HttpGet(WebHosts.map(callUrl));

                // Connection and socket timeouts both use timeoutMs, which resolveUrl sets to 500.
                HttpParams httpParams = client.getParams();
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        Integer.valueOf(timeoutMs));
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

                httpParams.setParameter(CoreProtocolPNames.USER_AGENT,
                        "Mozilla/5.0 (Linux; U; Android 2.1; en-us) "
                                + "AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
                final HttpResponse metaResponse = client.execute(metaRequest);

                Logger.d(String.format("statusCode=%s, responsePhrase=%s",
                        metaResponse.getStatusLine().getStatusCode(),
                        metaResponse.getStatusLine().getReasonPhrase()));

                switch (metaResponse.getStatusLine().getStatusCode()) {
                    case 200:
                        final InputStream is = metaResponse.getEntity().getContent();
                        final InputStreamReader isr = new InputStreamReader(is);
                        final BufferedReader rd = new BufferedReader(isr);

                        String line;
                        final StringBuilder stringBuilder = new StringBuilder();

                        while ((line = rd.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        final String html = stringBuilder.toString();
                        Logger.d("html = " + html);

                        is.close();

                        // Both parsers reparse the same body; the duration is stored before the
                        // title is parsed.
                        durationMs = parseDurationMs(html);
                        title = parseTitle(html);
                        break;

                    // Any status other than 200 or 403 leaves title and duration as they were.
                    case 403:
                        title = "forbidden";
                        break;
                }
            } catch (JSONException | NumberFormatException e) {
                Logger.d(e.toString());
            } catch (IOException e) {
                Logger.d(e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Returns the snippet title of the first item, or null when items is empty; a missing items,
     * snippet or title field throws JSONException, which fetchMetadata catches.
     */
    private String parseTitle(final String html) throws JSONException {
        final JSONObject jsonObject = (JSONObject) new JSONObject(html);
        final JSONArray items = jsonObject.getJSONArray("items");
        String title = null;

        if (items != null && items.length() > 0) {
            final JSONObject item = items.getJSONObject(0);
            final JSONObject snippet = item.getJSONObject("snippet");
            title = snippet.getString("title");

            Logger.d("title = " + title);
        }
        return title;
    }

    /**
     * Expects a "P" prefix, an optional day part, then "T". Example: "PT1H2M3S" gives 3600000
     * + 120000 + 3000 = 3723000 ms; "PT5M" gives 300000.
     */
    public long parseIsoDuration(String input) {

        String P = "P";
        String T = "T";

        // Units after T are read in H, M, S order, each given in seconds; the order matters
        // because each match cuts the consumed prefix off the front of the remainder.
        Object[][] durationKeys = new Object[][] { { "H", 3600 }, { "M", 60 }, { "S", 1 }, };

        String duration;
        long durationMs = 0;

        // the day part, if any, sits between P and T
        int dayIndex = input.indexOf("D");
        // A D after index 1 adds whole days: P2DT3M gives 2 × 86400000 + 180000 = 172980000 ms. A
        // string with no D skips this step.
        if (dayIndex > P.length()) {
            durationMs += Long.parseLong(input.substring(P.length(), dayIndex)) * 86400000L;
        }
        //get rid of P, the day part and T
        duration = input.substring(input.indexOf(T) + 1);
        // For PT10M5S the remainder is 10M5S: H is absent and skipped, M takes 10 for 600000 and
        // leaves 5S, and S adds 5000, for 605000 ms.
        for (int i = 0; i < durationKeys.length; i++) {
            int valIndex = duration.indexOf((String) durationKeys[i][0]);
            if (valIndex != -1) {
                String value = duration.substring(0, valIndex);
                int intValue = Integer.parseInt(value);
                int multiplier = ((Integer) (durationKeys[i][1])).intValue();
                durationMs += intValue * multiplier * 1000; //1000 for parsing to ms
                duration = duration.substring(value.length() + 1); //+1 for the indicator
            }
        }

        return durationMs;

    }

    /**
     * Reads contentDetails.duration of the first item and converts it with parseIsoDuration; an
     * empty items array, or a value shorter than four characters, yields 0, so PT5S (length 4) is
     * parsed while a three-character value is not.
     */
    private long parseDurationMs(String html) throws JSONException {
        final JSONObject jsonObject = (JSONObject) new JSONObject(html);
        final JSONArray items = jsonObject.getJSONArray("items");
        long durationMs = 0;

        if (items != null && items.length() > 0) {
            final JSONObject item = items.getJSONObject(0);
            final JSONObject contentDetails = item.getJSONObject("contentDetails");
            final String durationStr = contentDetails.getString("duration");
            Logger.d("durationStr = %s", durationStr);

            if (durationStr != null && durationStr.length() >= 4) {
                durationMs = parseIsoDuration(durationStr);
            }
        }
        return durationMs;
    }

    /**
     * One candidate stream: format holds the container label matched against mp4, type the quality
     * description matched by the pickers, and url the decoded stream URL.
     */
    class VideoLink {

        public String format = "";
        public String type = "";
        public String url = "";

        VideoLink(final String f, final String t, final String u) {
            this.format = f;
            this.type = t;
            this.url = u;
        }
    }

    /**
     * Description of an accepted format: format key, container label and quality description;
     * lookups use the map key, not the stored itag.
     */
    class VideoFormat {

        public String itag;
        public String container;
        public String type;

        VideoFormat(final String i, final String ext, final String typ) {
            this.itag = i;
            this.container = ext;
            this.type = typ;
        }
    }

    /**
     * Runs resolveUrl off the main thread and passes its single URL, or null, to deliverResult on
     * the main thread.
     */
    class YouTubeTask extends AsyncTask<String, String, String> {

        @Override protected String doInBackground(final String... params) {
            return resolveUrl(params);
        }

        @Override protected void onPostExecute(final String s) {
            deliverResult(s);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Null means every attempt failed or no link fit the quality; otherwise the MediaInfo
         * combines the URL with the title and duration left by fetchMetadata and a thumbnail URL
         * built from videoId and passed through WebHosts.map.
         */
        protected void deliverResult(final String s) {
            super.onPostExecute(s);
            if (s == null) {
                listener.onFetchFailed();
            } else {
                final String artworkUrl = WebHosts.map(String.format("http://img.youtube.com/vi/%s/0.jpg", videoId));
                final MediaInfo media =
                        new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.YOUTUBE, s,
                                "video/mp4").withTitle(title)
                                .withDuration(durationMs)
                                .withArtworkUri(artworkUrl)
                                .build();
                listener.onMediaFound(media);
            }
        }

        /**
         * Returns the URL of the first link whose format mentions mp4 and whose type mentions
         * high, ignoring case, or null; the other two pickers differ only in the word they search
         * for.
         */
        public String pickHighQuality(final ArrayList<VideoLink> links) {
            String retVidUrl = null;

            for (final VideoLink link : links) {
                if (link.format.toLowerCase().contains("mp4")
                        && link.type.toLowerCase().contains("high")) {
                    retVidUrl = link.url;
                    return retVidUrl;
                }
            }
            return retVidUrl;
        }

        /**
         * First choice for low requests, last fallback for medium ones.
         */
        public String pickLowQuality(final ArrayList<VideoLink> links) {
            String retVidUrl = null;

            for (final VideoLink link : links) {
                if (link.format.toLowerCase().contains("mp4")
                        && link.type.toLowerCase().contains("low")) {
                    retVidUrl = link.url;
                    return retVidUrl;
                }
            }
            return retVidUrl;
        }

        /**
         * Second choice for both high and low requests, first choice for medium ones.
         */
        public String pickMediumQuality(final ArrayList<VideoLink> links) {
            String retVidUrl = null;

            for (final VideoLink link : links) {
                if (link.format.toLowerCase().contains("mp4")
                        && link.type.toLowerCase().contains("medium")) {
                    retVidUrl = link.url;
                    return retVidUrl;
                }
            }

            return retVidUrl;
        }

        /**
         * params[0] is the watch URL, used only in logs, and params[1] the id. Metadata is fetched
         * once, then up to four link fetches run back to back with no pause; a null or empty list,
         * IOException or TimeoutException moves on to the next attempt. The first non-empty list
         * ends the loop, and the URL chosen from it is returned even when it is null.
         */
        protected String resolveUrl(final String... params) {
            final String url =params[0];
            final String id = params[1];
            Logger.d("url=%s, id=%s", url, id);
            ArrayList<VideoLink> videos = null;

            // Runs before the link fetches so title and duration are in place when deliverResult
            // builds the media; on its 500 ms timeout the fields keep their prior values.
            fetchMetadata(id, 500);

            final int maxAttempts = 4;
            for (int retryCount = 0; retryCount < maxAttempts; retryCount++) {
                try {
                    videos = fetchVideoLinks(30500);
                    // The empty branch falls through to the next attempt.
                    if (videos == null || videos.isEmpty()) {

                    } else {
                        Logger.d("retryCount=%d, videos.size()=%d, quality=%d", retryCount,
                                videos.size(), quality);

                        String retVidUrl = null;

                        // with a single link, it is used regardless of quality
                        if (videos.size() == 1) {
                            retVidUrl = videos.get(0).url;
                        }

                        // Fallback chains: high tries high, medium, low; medium tries medium, low,
                        // high; low tries low, medium, high. A HIGH request with only low and
                        // medium links returns the medium URL.
                        if (retVidUrl == null && quality == QUALITY_HIGH) {
                            retVidUrl = pickHighQuality(videos);

                            if (retVidUrl == null) {
                                retVidUrl = pickMediumQuality(videos);
                            }

                            if (retVidUrl == null) {
                                retVidUrl = pickLowQuality(videos);
                            }
                        }

                        if (retVidUrl == null && quality == QUALITY_MEDIUM) {
                            retVidUrl = pickMediumQuality(videos);

                            if (retVidUrl == null) {
                                retVidUrl = pickLowQuality(videos);
                            }

                            if (retVidUrl == null) {
                                retVidUrl = pickHighQuality(videos);
                            }
                        }

                        if (retVidUrl == null && quality == QUALITY_LOW) {
                            retVidUrl = pickLowQuality(videos);

                            if (retVidUrl == null) {
                                retVidUrl = pickMediumQuality(videos);
                            }

                            if (retVidUrl == null) {
                                retVidUrl = pickHighQuality(videos);
                            }
                        }

                        Logger.d("retVidUrl=%s", retVidUrl);
                        // Returning here ends all retries, including with a null URL for an
                        // unrecognised quality.
                        return retVidUrl;
                    }
                } catch (IOException e) {
                    Logger.d("Couldn't get YouTube streaming URL");
                } catch (TimeoutException e) {
                    Logger.d("Timeout get YouTube streaming URL");
                }
            }
            // Reached only when all four attempts failed or came back empty.
            Logger.d("Couldn't get stream URI for " + url);
            return null;
        }
    }
}
