/*
 * Turns a TED talk link into a playable MediaInfo. start pulls the first web URL out of the given
 * text and runs a background task that reads that page line by line. While reading, the task
 * copies the duration, title and thumbnail from meta lines into fields of the outer object, and it
 * stops at the first line that names the download host, taking the .mp4 file name from it. On the
 * UI thread that name is rebuilt into a full download URL and reported through the listener with
 * the collected metadata; onFetchFailed is called when no link was found. The task is created once
 * in the constructor, and an AsyncTask can only be executed once, so each fetcher can only be
 * started once.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Patterns;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A class for parsing TED Talk video info from the talk page, using HTTPGet from Apache Utils
 * and a pattern matcher.
 */
public class TedUrlFetcher implements UrlFetcher {

    private final AsyncTask<String, String, String> task;
    private TedFetcherListener listener;
    private final String url;

    /**
     * Written by the background task and read in publishUrl; they keep these initial values when
     * the page lacks the matching lines.
     */
    private long duration = 0;
    private String thumbnailUrl;
    private String title = "TED Video";

    public TedUrlFetcher(String url, TedFetcherListener listener) {
        this.listener = listener;
        this.url = url;
        task = new TedFetchTask();
    }

    @Override
    public void start() {
        // If the text contains no web URL, nothing runs and the listener is never called.
        if (task != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(url);
            if (matcher.find()) {
                Logger.debug("TEDURLFetcher, url=%s, parsed url=%s", url, matcher.group());
                task.execute(matcher.group());
            }
        }
    }

    @Override
    public void stop() {
        if (task != null) {
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so the listener is not notified.
            task.cancel(true);
        }
    }


    class TedFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseString = null;
            String url = uri[0];

            Logger.debug("url=%s, length=%d", url, url.length());
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(WebHosts.map(url));

            InputStream inStream = null;

            try {

                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();

                inStream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

                // Matches the download host over http or https; a match marks the line that
                // carries the video link.
                String speedLine = "http(s?)://download.ted.com";
                Pattern speedpattern = Pattern.compile(speedLine);

                for (String line; (line = reader.readLine()) != null; ) {

                    Logger.debug("line=%s", line);

                    Matcher matcher = speedpattern.matcher(line);

                    if (matcher.find()) {
                        // Whitespace is stripped and the line is split on "/". The first segment
                        // containing ".mp4" becomes the file name, with any query string after "?"
                        // dropped; for example, "Talk_480p.mp4?x=1" gives "Talk_480p.mp4".
                        line = line.replaceAll("\\s+", "");
                        String[] seglinks = line.split("/");
                        for (int c = 0; c < seglinks.length; c++) {
                            if (seglinks[c].contains(".mp4")) {
                                responseString = seglinks[c].split("\\?")[0];
                                break;
                            }
                        }
                        // Reading stops at the first download link line.
                        break;

                    } else if (line.contains("video:duration")) {
                        // The value is taken from between the first two double quotes after
                        // "content=" and is read as whole seconds stored as milliseconds; for
                        // example, content="754" gives 754000. A non-numeric value is logged and
                        // the earlier duration is kept.
                        String[] segs = line.split("content=");

                        if (segs.length > 1) {
                            int startDurationIndex = segs[1].indexOf("\"");
                            int endDurationIndex = segs[1].indexOf("\"", startDurationIndex + 1);

                            if (startDurationIndex >= 0 && endDurationIndex > startDurationIndex) {
                                String d = segs[1].substring(startDurationIndex + 1, endDurationIndex);
                                try {
                                    duration = Integer.parseInt(d) * 1000;
                                } catch (NumberFormatException e) {
                                    Logger.debug(e.toString());
                                }

                                Logger.debug("duration=%d", duration);
                            }
                        }
                    } else if (line.contains("og:title")) {

                        // Uses the same quoting rule as the duration: the title is the text
                        // between the first two double quotes after "content=".
                        String[] segs = line.split("content=");

                        if (segs.length > 1) {
                            int startTitleIndex = segs[1].indexOf("\"");
                            int endTitleIndex = segs[1].indexOf("\"", startTitleIndex + 1);

                            if (startTitleIndex >= 0 && endTitleIndex > startTitleIndex) {
                                title = segs[1].substring(startTitleIndex + 1, endTitleIndex);

                                Logger.debug("title=%s", title);
                            }
                        }
                    } else if (line.contains("thumbnailUrl")) {
                        String[] segs = line.split("content=");

                        if (segs.length > 1) {
                            // Unlike the other meta lines, the thumbnail value is expected in
                            // single quotes.
                            int startThumbNailIndex = segs[1].indexOf("'");
                            int endThumbNailIndex = segs[1].indexOf("'", startThumbNailIndex + 1);

                            if (startThumbNailIndex >= 0 && endThumbNailIndex > startThumbNailIndex) {
                                thumbnailUrl = segs[1].substring(startThumbNailIndex + 1, endThumbNailIndex);
                                Logger.debug("thumbnailUrl=%s", thumbnailUrl);
                            }
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                Logger.debug(e.toString());
            } catch (IOException e) {
                Logger.debug(e.toString());
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        Logger.debug(e.toString());
                    }
                }
                // Runs whether reading succeeded or threw, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            // Null when no download line was found or a request error occurred; publishUrl treats
            // null as a failure.
            return responseString;
        }

        @Override
        protected void onPostExecute(String streamingUrl) {
            publishUrl(streamingUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void publishUrl(String streamingUrl) {
            super.onPostExecute(streamingUrl);

            if (streamingUrl == null) {
                Logger.debug("onPostExecute(streamingUrl == null)");
                listener.onFetchFailed();
            } else {

                // split takes a regular expression, and the first element is the text before the
                // first match, so anything after ".mp4", such as a trailing quote, is dropped.
                // Example: "Talk_480p.mp4\"" gives "Talk_480p", which becomes
                // ".../talks/Talk_480p.mp4".
                String[] pathsegs = streamingUrl.split(".mp4");

                // An empty array comes back only when the string is made up entirely of matches,
                // such as ".mp4", because trailing empty strings are removed; in that case neither
                // listener method is called.
                if (pathsegs.length >= 1) {
                    String url = WebHosts.map("http://download.ted.com/talks/" + pathsegs[0] + ".mp4");

                    MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.ONLINE, url, "video/mp4")
                            .withTitle(title)
                            .withArtworkUri(thumbnailUrl)
                            .withDuration(duration)
                            .build();

                    listener.onMediaFound(video);
                } else {
                    Logger.debug("Error parsing TED url");
                }
            }
        }
    }
}
