/*
 * Resolves a Vimeo page URL into an MP4 MediaInfo on a background AsyncTask and hands it to the
 * TedFetcherListener on the main thread. The task fetches the given URL first; if no video URL
 * comes back, it asks for an id from a redirect and fetches again with that id. Metadata from the
 * last fetch fills the title, duration and artwork fields that deliverResult reads. start may
 * succeed only once, as an AsyncTask runs a single time; stop cancels it with interruption.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.IOException;
import java.text.ParseException;

public class VimeoLoader implements UrlFetcher {

    public TedFetcherListener listener;
    private final String url;
    private Context context;
    private AsyncTask<String, String, String> task;
    /**
     * Holds the fetcher's thumbnail URL, later passed as the artwork URI.
     */
    private String author;
    private long durationMs = 762000l;
    /**
     * Kept as the title when the fetcher reports none.
     */
    private String title = "Vimeo Video";

    public VimeoLoader(final String url, TedFetcherListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        task = new VimeoTask();
    }

    @Override public void start() {
        if (task != null){
            task.execute(url);
        }
    }

    @Override public void stop() {
        if (task != null){
            task.cancel(true);
        }
    }

    class VimeoTask extends AsyncTask<String, String, String> {

        @Override protected String doInBackground(final String... params) {
            return resolveLink(params);
        }

        @Override protected void onPostExecute(final String s) {
            deliverResult(s);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void deliverResult(final String s) {
            // A null URL, or one carrying an hmac= parameter, is reported as a failure instead of
            // media.
            if (s != null && !s.contains("hmac=")) {
                final MediaInfo media =
                        new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.ONLINE, s,
                                "video/mp4").withTitle(title).withArtworkUri(author)
                                .withDuration(durationMs).build();
                listener.onMediaFound(media);
            } else {
                listener.onFetchFailed();
            }
        }

        protected String resolveLink(final String... params) {
            final String url = params[0];

            Logger.d("doInBackground(url=%s)", url);
            String gUrl = null;
            final VimeoFetcher vp = new VimeoFetcher(url);

            try {
                vp.fetch();
                gUrl = parseResponse(vp);
            } catch (ParseException e) {
                Logger.d(e.toString());
            }

            // Second round: a null redirect id ends with null, and I/O or parse errors here are
            // logged and also leave the result null.
            if (gUrl == null) {
                try {
                    String id = vp.getVimeoIdFromRedirect();
                    if (id == null) {
                        return gUrl;
                    }
                    final VimeoFetcher vp2 = new VimeoFetcher(id);
                    vp2.fetch();
                    gUrl = parseResponse(vp2);

                } catch (IOException e) {
                    Logger.d(e.toString());
                } catch (ParseException e) {
                    Logger.d(e.toString());
                }
            }
            return gUrl;
        }

        /**
         * Overwrites author and duration on every call, even when no video URL is found; the title
         * changes only when a non-null one is reported.
         */
        private String parseResponse(final VimeoFetcher vp) {
            String gUrl;
            author = vp.getThumbnailUrl();
            if (vp.getTitle() != null) {
                title = vp.getTitle();
            }
            durationMs = vp.getDuration();
            gUrl = vp.getVideoUrl();

            Logger.d("generateDownloadLink=%s", gUrl);
            return gUrl;
        }
    }
}
