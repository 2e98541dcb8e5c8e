/*
 * Searches a subtitle XML-RPC service by IMDb id and language, and downloads a chosen SRT subtitle
 * into the app's private files directory as both SRT and WebVTT. Each request builds a new
 * XMLRPCClient from the resource URL and user agent and runs inside Observable.defer, so work
 * starts on subscription. A download goes through the remote call, gzip and Base64 decoding,
 * writing the SRT, converting it to WebVTT, writing that, and returning a SubtitleInfo holding
 * both absolute paths. File paths are built from the media title and language and checked to stay
 * under the files directory.
 */
package unnamed;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCClient;
import rx.functions.Func0;
import rx.Observable;
import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleDownloadService implements SubtitleDownloadApi {
    private final AllConnectApplication application;
    private final String baseUrl;
    private final String userAgent;


    public SubtitleDownloadService(AllConnectApplication application) {
        this.application = application;
        baseUrl = application.getResources().getString(R.string.open_subtitle_base_url);
        userAgent = application.getResources().getString(R.string.open_subtitle_user_agent);
    }


    @Override
    public Observable<List<SearchSubtitles>> searchSubtitles2(final String languageId, final QuickSuggest quickSuggest) {
        return Observable.defer(new Func0<Observable<List<SearchSubtitles>>>() {
            @Override
            public Observable<List<SearchSubtitles>> call() {
                List<SearchSubtitles> rc = new ArrayList<SearchSubtitles>();
                HashMap<String, Object> resp;
                try {
                    URL server = new URL(baseUrl);
                    XMLRPCClient cli = new XMLRPCClient(server, userAgent);

                    // The search criteria go into one struct, passed after the login token wrapped
                    // in an Object array, that is, as a list of criteria with a single entry.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("imdbid", quickSuggest.getImdbId());
                    params.put("sublanguageid", languageId);
                    resp = (HashMap<String, Object>) cli.call(
                            "SearchSubtitles", SubtitleUtils.getLoginToken(application), new Object[]{params});
                    Logger.info("token present:%s, title:%s, language:%s", !SubtitleUtils.getLoginToken(application).isEmpty(),quickSuggest.getImdbId(),languageId);
                    Logger.info("searchSubtitles(), resp=%s", resp.toString());
                    // Each map in the data array becomes one SearchSubtitles built by its Builder.
                    Object[] data = (Object[]) resp.get("data");
                    for (Object o: data) {
                        SearchSubtitles q = new SearchSubtitles.Builder().fromMap((HashMap<String, String>) o);
                        rc.add(q);
                    }

                    // most downloaded first
                    Collections.sort(rc, new Comparator() {
                        @Override
                        public int compare(Object lhso, Object rhso) {
                            SearchSubtitles lhs = (SearchSubtitles) lhso;
                            SearchSubtitles rhs = (SearchSubtitles) rhso;
                            return compareSubDownloads(lhs, rhs);
                        }
                        public int compareSubDownloads(SearchSubtitles lhs, SearchSubtitles rhs) {
                            // Download counts arrive as strings and are parsed with
                            // Integer.valueOf, then subtracted right minus left for descending
                            // order; counts "12", "40", "7" sort as 40, 12, 7. A non-numeric count
                            // makes Integer.valueOf throw NumberFormatException.
                            return Integer.valueOf(rhs.getSubDownloadsCnt()) - Integer.valueOf(lhs.getSubDownloadsCnt());
                        }
                    });
                } catch (MalformedURLException e) {
                    Logger.error("searchSubtitles(), Base url can not be parsed");
                    return Observable.error(e);
                } catch (XMLRPCException e) {
                    Logger.error("searchSubtitles(), XMLRPC exception", e);
                    return Observable.error(e);
                }
                return Observable.just(rc);
            }
        });
    }


    @Override
    public Observable<SubtitleInfo> downloadSubtitle(final SearchSubtitles subtitle, final MediaInfo mediaInfo) {
        return Observable.defer(new Func0<Observable<SubtitleInfo>>() {
            @Override
            public Observable<SubtitleInfo> call() {
                SubtitleInfo result = null;
                Observable output;
                String fmt = subtitle.getSubFormat();

                // The format check ignores case, so "srt" and "SRT" both pass; any other format
                // skips the network entirely and emits an error naming the format.
                if (fmt.equalsIgnoreCase("srt")) {
                    HashMap<String, Object> resp;
                    try {
                        URL server = new URL(baseUrl);
                        XMLRPCClient cli = new XMLRPCClient(server, userAgent);
                        // DownloadSubtitles takes an array of file ids; only one id is sent, which
                        // is why extractSubtitleText reads just the first result.
                        resp = (HashMap<String, Object>) cli.call("DownloadSubtitles",
                                SubtitleUtils.getLoginToken(application),
                                new Object[]{subtitle.getIdSubtitleFile()});
                        Logger.info("token present:%s,IDsubtitleFile:%s", !SubtitleUtils.getLoginToken(application).isEmpty(),subtitle.getIdSubtitleFile());
                        String subText = extractSubtitleText(resp, subtitle.getSubEncoding());

                        // write the original SRT
                        File srtFile = srtFileFor(mediaInfo.getTitle(), subtitle.getIdMovieImdb(),
                                subtitle.getIso639(), subtitle.getLanguageName(), subtitle.getMovieFps());
                        // srtFileFor has already deleted earlier files for this title and
                        // language, so this write replaces the previous subtitle. getBytes uses
                        // the platform default charset, not the subtitle encoding, which was only
                        // used for decoding.
                        FileOutputStream fileOutputStream = new FileOutputStream(srtFile);
                        try {
                            fileOutputStream.write(subText.getBytes());
                        } finally {
                            // Closing in finally releases the stream even when the write fails;
                            // the IOException then reaches the catch below and becomes an error
                            // emission.
                            fileOutputStream.close();
                        }

                        // write the VTT version
                        String vttDataString = toWebVtt(subText);
                        File vttFile = vttFileFor(mediaInfo.getTitle(), subtitle.getIdMovieImdb(),
                                subtitle.getIso639(), subtitle.getLanguageName(), subtitle.getMovieFps());
                        fileOutputStream = new FileOutputStream(vttFile);
                        try {
                            fileOutputStream.write(vttDataString.getBytes());
                        } finally {
                            fileOutputStream.close();
                        }

                        // The result maps each format to the absolute path of the file just
                        // written, keyed SRT and VTT.
                        Map<SubtitleInfo.SubtitleFormat, String> subtitleFiles = new HashMap<>();
                        subtitleFiles.put(SubtitleInfo.SubtitleFormat.SRT, srtFile.getAbsolutePath());
                        subtitleFiles.put(SubtitleInfo.SubtitleFormat.VTT, vttFile.getAbsolutePath());

                        result = new SubtitleInfo.SubtitleInfoBuilder(subtitle.getLanguageName(),
                                subtitle.getIso639(), subtitleFiles).build();

                        output = Observable.just(result);
                    } catch (MalformedURLException e) {
                        Logger.error("Base url can not be parsed");
                        output = Observable.error(e);
                    } catch (XMLRPCException e) {
                        Logger.error("XMLRPC exception", e);
                        output = Observable.error(e);
                    } catch (IOException e) {
                        Logger.error("IOException, e=%s", e);
                        output = Observable.error(e);
                    }
                } else {
                    // only SRT subtitles are supported
                    output = Observable.error(new Throwable(String.format("unknown subtitle format, format=%s", fmt)));
                }
                return output;
            }
        });
    }

    private String toWebVtt(String subText) {
        // The header line is prepended and every timestamp's comma before the milliseconds becomes
        // a dot, as WebVTT requires; for example 00:01:02,345 --> 00:01:04,000 turns into
        // 00:01:02.345 --> 00:01:04.000. Cue numbers and text are left as they are.
        String vttDataString = "WEBVTT\r\n" + subText;
        // Update timestamps like: 01:02:03,456 --> 01:02:03.456
        Pattern p = Pattern.compile("(\\d\\d:\\d\\d:\\d\\d),(\\d\\d\\d)");
        Matcher matcher = p.matcher(vttDataString);
        vttDataString = matcher.replaceAll("$1.$2");

        return vttDataString;
    }

    private String extractSubtitleText(HashMap<String, Object> response, String encoding) throws IOException {
        Object[] data = (Object[]) ((HashMap<String, Object>) response).get("data");
        // The first result's data field holds the compressed text, which SubtitleUtils decodes
        // from Base64 and gzip using the encoding reported in the search result.
        String compressedSub = (String)((HashMap<String,String>)data[0]).get("data");
        return SubtitleUtils.decodeGzipBase64(encoding, compressedSub);
    }

    private File vttFileFor(String originalFileName, String movieId, String language, String languageName, String fps) {
        // The directory is files/title/iso/vtt and must resolve inside the files directory; a
        // title such as ../x resolves outside it and makes requireInside throw
        // IllegalArgumentException.
        File filesDir = requireInside(application.getFilesDir(),
                new File(application.getFilesDir(), "/" + originalFileName + "/" + language + "/vtt"));
        filesDir.mkdirs();
        Logger.info("filesDir=%s", filesDir);

        // Any file in the directory whose name contains both the title and the language code is
        // deleted first, so only the newest subtitle for that pair remains.
        for (File f: filesDir.listFiles()) {
            String name = f.getName();
            if (name.contains(originalFileName) && name.contains(language)) {
                Logger.info("replaceVttSubFile(), delete existing subtitle file=%s", name);
                f.delete();
            }
        }

        // Example name: Movie_123_en_English_25.vtt. The file itself is checked again because the
        // movie id, language name and fps also go into the name.
        String fileName = originalFileName + "_" + movieId + "_" + language + "_" + languageName + "_" + fps + ".vtt";
        return requireInside(filesDir, new File(filesDir, fileName));
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended so that a sibling such as files2 does not pass as being inside files,
     * and the base itself also fails. If canonicalisation throws IOException it is logged and the
     * method falls through to the IllegalArgumentException.
     */
    private File requireInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Logger.error("IOException, e=%s", e);
        }
        throw new IllegalArgumentException(String.format("path outside of %s: %s", base, file));
    }

    private File srtFileFor(String originalFileName, String movieId, String language, String languageName, String fps) {
        // Same layout, containment checks and replacement rule as vttFileFor, but in an srt
        // subdirectory and with an .srt extension.
        File filesDir = requireInside(application.getFilesDir(),
                new File(application.getFilesDir(), "/" + originalFileName + "/" + language + "/srt"));
        filesDir.mkdirs();
        Logger.info("filesDir=%s", filesDir);

        for (File f: filesDir.listFiles()) {
            String name = f.getName();
            if (name.contains(originalFileName) && name.contains(language)) {
                Logger.info("replaceSrtSubFile(), delete existing subtitle file=%s", name);
                f.delete();
            }
        }

        String fileName = originalFileName + "_" + movieId + "_" + language + "_" + languageName + "_" + fps + ".srt";

        return requireInside(filesDir, new File(filesDir, fileName));
    }
}
