/*
 * Queries a subtitle XML-RPC service for title suggestions and for the list of subtitle languages.
 * Both calls use the service URL and user agent read from string resources at construction, create
 * a new XMLRPCClient per request, and run inside Observable.defer, so nothing goes over the
 * network until a subscriber subscribes, and it then runs on the subscriber's thread. Malformed
 * URLs and XML-RPC failures are logged and turned into error emissions.
 */
package unnamed;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCClient;
import rx.functions.Func0;
import rx.Observable;
import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubtitleCatalogService implements SubtitleCatalogApi {
    private final AllConnectApplication application;
    private final String baseUrl;
    private final String userAgent;
    /**
     * Holds the deferred languages Observable created on first request. Only the Observable is
     * reused: because the call sits inside defer, each subscription to it still makes its own
     * network request.
     */
    private Observable<List<LanguageEntry>> languagesCache;

    public SubtitleCatalogService(AllConnectApplication application) {
        this.application = application;
        baseUrl = application.getResources().getString(R.string.open_subtitle_base_url);
        userAgent = application.getResources().getString(R.string.open_subtitle_user_agent);
    }

    @Override
    public Observable<List<QuickSuggest>> quickSuggest(final String language, final String title) {
            return Observable.defer(new Func0<Observable<List<QuickSuggest>>>() {
                @Override
                public Observable<List<QuickSuggest>> call() {
                    List<QuickSuggest> rc = new ArrayList<QuickSuggest>();
                    HashMap<String, Object> resp;
                    try {
                        URL server = new URL(baseUrl);
                        XMLRPCClient cli = new XMLRPCClient(server, userAgent);
                        // The login token comes from SubtitleUtils and is sent before the title
                        // and language; the log line right after reports only whether the token is
                        // non-empty, not its value.
                        resp = (HashMap<String, Object>) cli.call(
                            "QuickSuggest", SubtitleUtils.getLoginToken(application), title,
                            language);
                        Logger.info("token present:%s, title:%s, language:%s", !SubtitleUtils.getLoginToken(application).isEmpty(),title,language);
                        Logger.info("quickSuggestSubtitles(), resp=%s", resp.toString());
                        // The response's data entry is expected to be an array of string maps,
                        // each converted into one QuickSuggest in the order returned.
                        Object[] data = (Object[]) resp.get("data");
                        for (Object o: data) {
                            QuickSuggest q = new QuickSuggest.MapFactory().fromMap((HashMap<String, String>) o);
                            rc.add(q);
                        }

                    } catch (MalformedURLException e) {
                        Logger.error("quickSuggestSubtitles(), Base url can not be parsed");
                        return Observable.error(e);
                    } catch (XMLRPCException e) {
                        Logger.error("quickSuggestSubtitles(), XMLRPC exception", e);
                        return Observable.error(e);
                    }
                    return Observable.just(rc);
                }
            });
    }

    @Override
    public Observable<List<LanguageEntry>> getSubLanguages() {
        if (languagesCache == null) {
            languagesCache = fetchSubLanguages();
        }
        return languagesCache;
    }

    private Observable<List<LanguageEntry>> fetchSubLanguages() {
        return Observable.defer(new Func0<Observable<List<LanguageEntry>>>() {
            @Override
            public Observable<List<LanguageEntry>> call() {
                Observable result;
                try {
                    URL server = new URL(baseUrl);
                    XMLRPCClient cli = new XMLRPCClient(server, userAgent);
                    // The response is parsed on the same thread as the call; a successful call
                    // emits one list and completes.
                    Object resp = cli.call("GetSubLanguages", "");
                    result = Observable.just(parseLanguages(resp));
                } catch (MalformedURLException e) {
                    Logger.error("Base url can not be parsed");
                    result = Observable.error(e);
                } catch (XMLRPCException e) {
                    Logger.error("XMLRPC exception", e);
                    result = Observable.error(e);
                } catch (IOException e) {
                    result = Observable.error(e);
                }
                return result;
            }
        });
    }

    private List<LanguageEntry> parseLanguages(Object response) {
        // Each entry of the data array becomes one LanguageEntry from its SubLanguageID,
        // LanguageName and ISO639 values; a missing key gives a null field rather than skipping
        // the entry, and order follows the response.
        Object[] data = (Object[]) ((HashMap) response).get("data");
        List<LanguageEntry> entries = new ArrayList<>();
        for (Object e: data) {
            String id = (String) ((HashMap) e).get("SubLanguageID");
            String language = (String) ((HashMap) e).get("LanguageName");
            String iso = (String) ((HashMap) e).get("ISO639");
            entries.add(new LanguageEntry(id, language, iso));
        }
        return entries;
    }


}
