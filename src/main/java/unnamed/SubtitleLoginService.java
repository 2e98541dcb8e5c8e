/*
 * Logs in to the subtitle XML-RPC service and emits the session token from the response. The call
 * is built inside Observable.defer, so the request happens on subscription, once per subscriber.
 * The only input check is that username and password are not both empty; if either one is given,
 * the request is sent.
 */
package unnamed;

import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCClient;
import rx.functions.Func0;
import rx.Observable;
import android.text.TextUtils;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Login to OpenSubtitle
 */

public class SubtitleLoginService implements SuggestionSource {

    private final String baseUrl;
    private final String userAgent;

    @Inject
    public SubtitleLoginService(AllConnectApplication application) {
        baseUrl = application.getResources().getString(R.string.open_subtitle_base_url);
        userAgent = application.getResources().getString(R.string.open_subtitle_user_agent);
    }


    @Override
    public Observable<String> suggest(final String userName, final String password) {
        // Only the username is logged; the password does not go to the log.
        Logger.debug("login(userName=%s)", userName);
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                HashMap<String, Object> resp;
                try {
                    if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                        return Observable.error(new Throwable("Invalid password/username"));
                    }

                    Logger.debug("login(loginUsername=%s)", userName);
                    URL server = new URL(baseUrl);
                    XMLRPCClient cli = new XMLRPCClient(server, userAgent);
                    // LogIn is sent username, password, an empty string and the user agent, in
                    // that order; the following log line prints only the response's key names.
                    resp = (HashMap<String, Object>) cli.call("LogIn", userName, password, "", userAgent);
                    Logger.info("LogIn response keys: " + resp.keySet());
                } catch (MalformedURLException e) {
                    Logger.error("Base url can not be parsed");
                    return Observable.error(e);
                } catch (XMLRPCException e) {
                    Logger.error("XMLRPC exception");
                    return Observable.error(e);
                }
                // The token is read outside the try, so it is only reached after a successful
                // call.
                return Observable.just(resp.get("token").toString());
            }
        });
    }
}
