/*
 * Looks up a Vimeo video from a link or a bare numeric id, in steps that must run in order. fetch
 * extracts the id, sets the page URL and loads the title, thumbnail and duration from the oEmbed
 * endpoint. getVideoUrl then downloads the page, follows its player config link and picks a
 * progressive stream, so it needs pageUrl set by fetch first. Network and parse errors are logged
 * and become null results or unchanged fields rather than exceptions. The exception is a source
 * with no id, which fetch reports as a ParseException.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vimeo support: fetches video info and the 720p stream URL of a Vimeo video.
 */
public class VimeoFetcher {

    private String source;
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    private String vimeoId;
    private String quality = "sd";

    private String pageUrl;

    private String thumbnailUrl;
    private String title;
    private int duration = 762000;

    public VimeoFetcher(String source) {
        this.source = source;
    }

    /**
     * Throws before any network call when no run of digits is found in the source.
     */
    public void fetch() throws ParseException {
        vimeoId = extractVimeoId2(source);
        pageUrl = "https://vimeo.com/" + vimeoId;

        fetchOembed();
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * getString and getInt throw when a key is missing, so a response lacking any of the three
     * keys leaves every field as it was. A thumbnail URL that fails to parse is logged after the
     * duration is stored but before the title is.
     */
    private void fetchOembed() {
        String vimeoOembedUrl = "https://vimeo.com/api/oembed.json?url=https://vimeo.com/" + vimeoId;
        String jsonResponse;
        try {
            jsonResponse = downloadText(vimeoOembedUrl);
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String thumbUrl = jsonObject.getString("thumbnail_url");
            String title = jsonObject.getString("title");
            // oEmbed gives seconds; the field, like its default, holds milliseconds.
            duration = jsonObject.getInt("duration") * 1000;
            Logger.debug("Vimeo JSON: %s", jsonObject);
            if (thumbUrl != null) {
                // The thumbnail URL is percent-decoded and checked by parsing it as a URI before
                // it is kept.
                URI uri = new URI(URLDecoder.decode(thumbUrl, "UTF-8"));
                thumbnailUrl = uri.toString();
            }
            if (title != null) {
                this.title = title;
            }
        } catch (IOException e) {
            Logger.debug(e.toString());
        } catch (JSONException e) {
            Logger.debug(e.toString());
        } catch (URISyntaxException e) {
            Logger.debug(e.toString());
        }

    }

    /**
     * Returns the 720p stream URL, or else the last progressive stream URL listed.
     */
    public String getVideoUrl() {

        String jsonResponse;
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        URI uri = null;

        try {
            jsonResponse = downloadText(pageUrl);

            // The page carries the player config link in a data-config-url attribute, and group 1
            // is the quoted value. A page without that attribute falls through to the final return
            // null.
            Pattern configUrl = Pattern.compile("data-config-url=\"([^\"]+)\"");
            Matcher configMatcher = configUrl.matcher(jsonResponse);
            if (configMatcher.find()) {
                String jsonUrl = configMatcher.group(1);
                if (jsonUrl == null) {
                    return null;
                }
				/* & char is coded as: &amp; */
                jsonUrl = jsonUrl.replace("&amp;", "&");

                jsonResponse = downloadText(jsonUrl);
                jsonObject = new JSONObject(jsonResponse);
                jsonArray = jsonObject.getJSONObject("request")
                        .getJSONObject("files")
                        .getJSONArray("progressive");

                // Scans the progressive entries in order and returns the first whose quality is
                // exactly "720p". Otherwise uri still holds the last entry's URL, which is
                // returned, and an empty array gives null. Example: with entries 360p and 540p,
                // the 540p URL is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonFile = jsonArray.getJSONObject(i);
                    String videoUrl = jsonArray.getJSONObject(i).getString("url");
                    uri = new URI(URLDecoder.decode(videoUrl, "UTF-8")).normalize();
                    String videoQuality = jsonFile.getString("quality");
                    if (videoQuality.equals("720p")) {
                        Logger.debug("Vimeo URI: %s", uri.toString());
                        return uri.toString();
                    }
                }
                return uri != null ? uri.toString() : null;
            }
        } catch (IOException e) {
            Logger.debug(e.toString());
            return null;
        } catch (URISyntaxException e) {
            // uri here is the last URI that parsed, or null if the first one failed.
            Logger.warn("VimeoURL: %s", uri);
            return null;
        } catch (JSONException e) {
            Logger.warn("JSON response = %s", jsonObject);
            return null;
        }

        return null;
    }

    public String getVimeoIdFromRedirect() throws MalformedURLException {
        Logger.debug(String.format("getRedirectUrl(url=%s)", "https://vimeo.com/" + source));
        URL url = new URL(WebHosts.map("https://vimeo.com/" + source));
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                URL resolvedUrl = con.getURL();
                String urlPath = resolvedUrl.getPath();
                Logger.debug("path=" + urlPath);
                if (urlPath.length() > 1) {
                    return urlPath.substring(1);
                }
            }
        } catch (Exception e) {
            Logger.debug(e.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends a mobile-browser User-Agent and uses the requested URL itself as the Referer. Lines
     * are joined without separators, so line breaks do not survive. The reader is closed even when
     * reading fails; an error while opening the stream propagates as an IOException.
     */
    protected String downloadText(String urlString) throws IOException {
        Logger.debug(String.format("getText(url=%s)", urlString));
        URL url = new URL(WebHosts.map(urlString));
        URLConnection conn = url.openConnection();
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Referer", urlString);
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder response = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            reader.close();
        }
        Logger.debug(String.format("getText(response.toString()=%s)", response.toString()));
        return response.toString();
    }

    private String extractVimeoId2(String url) throws ParseException {
        Pattern re = Pattern.compile("((http://|https://){0,1}vimeo.com/(m/){0,1}){0,1}(\\d+)[^0-9]*");
        Matcher m = re.matcher(url);
        if (m.find()) {
            String matchedUrl = m.group(4);
            Logger.debug(String.format("extractVimeoId(m.group(4)=%s)", matchedUrl));
            return m.group(4);
        } else {
            // The exception carries the whole input text, with -1 as its error offset.
            throw new ParseException(url, -1);
        }
    }

}
