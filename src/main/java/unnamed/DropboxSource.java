/*
 * Serves a Dropbox account as a content source and keeps the OAuth2 access token in private
 * preferences. onStatusChanged chooses between finishing a fresh authentication, reusing a stored
 * token and starting authentication. On success it hands the app key, secret and token to
 * MediaManager.requestAction with a main-thread listener. Directory loads go through MediaManager;
 * refresh and cancel do nothing.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Observable;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chromecast.allconnect.casttv.R;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.Comparator;

import javax.inject.Inject;

public class DropboxSource implements ContentSource {
    private final Application application;
    private final MediaManager browserFactory;
    private final SharedPreferences prefs;
    private final String appKey;
    private final String appSecret;
    /**
     * Starts as the stored token, or empty when none was saved; replaced after a successful
     * authentication.
     */
    private String token;
    /**
     * Null until startAuthentication runs; onStatusChanged reads whether its OAuth2 flow
     * succeeded.
     */
    private AndroidAuthSession dropboxSession;
    private MainThreadSearchListener dropboxListener;

    @Inject
    public DropboxSource(MediaManager browserFactory, Application application) {
        this.browserFactory = browserFactory;
        this.application = application;

        this.prefs = application.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE);
        this.token = prefs.getString("PREF_KEY_DROPBOX_TOKEN", "");
        appKey = application.getString(R.string.dropbox_app_key);
        appSecret = application.getString(R.string.dropbox_app_secret);
    }

    @Override
    public void load(LoadCallback loadCallback, Comparator<Object> comparator, DirectoryInfo dirInfo) throws ContextException {
        DirectoryLoader loader = new DirectoryLoader(loadCallback, comparator);
        browserFactory.browseDirectory(loader, dirInfo, false);
    }

    @Override
    public void load(LoadCallback loadCallback, Comparator<Object> comparator) {
        DirectoryLoader loader = new DirectoryLoader(loadCallback, comparator);
        browserFactory.browseContainer(loader, SourceType.DROPBOX, false);
    }

    @Override
    public void createDirectory(MediaListener listener, String searchKey) {
        // This source offers no search; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusChanged(FileBrowserPresenter.BrowseCallbacks callbacks) {
        // onLoading is reported first on every path; the branch that starts authentication reports
        // nothing more on this call.
        callbacks.onLoading();
        dropboxListener = new MainThreadSearchListener(new DropboxCallbacks(callbacks));
        // A fresh successful session is checked before the stored token, so new credentials
        // replace the saved ones.
        if (dropboxSession != null && dropboxSession.authenticationSuccessful()) {
            try {
                dropboxSession.finishAuthentication();
                DropboxAPI<AndroidAuthSession> accountHelper = new DropboxAPI<>(dropboxSession);
                // The account display name is fetched on the io scheduler and stored by saveAppKey
                // without blocking this method.
                Observable.<String>create(subscriber -> emitDisplayName(accountHelper, subscriber)).subscribeOn(Schedulers.io())
                        .subscribe(this::saveAppKey);
                token = dropboxSession.getOAuth2AccessToken();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("PREF_KEY_DROPBOX_TOKEN", token);
                // commit writes synchronously, so the token is saved before the request below is
                // made.
                edit.commit();
                browserFactory.requestAction(appKey, appSecret, token, dropboxListener);
                callbacks.onLoaded();
            } catch (IllegalStateException e) {
                // The failure is reported to the callbacks on this path.
                Logger.warn("Error authenticating: ", e.toString());
                callbacks.onError("Authentication was failed");
            }
        } else if (!TextUtils.isEmpty(token)) {
            browserFactory.requestAction(appKey, appSecret, token, dropboxListener);
            callbacks.onLoaded();
        } else if (dropboxSession == null) {
            // Launches the OAuth2 flow; when this method runs again afterwards, the session's
            // result selects the first or the last branch.
            startAuthentication();
        } else {
            callbacks.onError("Authentication was failed");
        }
    }

    private static void emitDisplayName(DropboxAPI<AndroidAuthSession> helper, final Subscriber<? super String> subscriber) {
        try {
            // Emits exactly one value, then completes. On failure it signals onError and returns,
            // so onCompleted never follows a terminal error.
            subscriber.onNext(helper.accountInfo().displayName);
        } catch (DropboxException e) {
            Logger.error(e, "Dropbox exception when trying to get account display name");
            subscriber.onError(e);
            return;
        }
        subscriber.onCompleted();
    }

    /**
     * Stores the string it receives, here the account display name, under PREF_KEY_DROPBOX_APP.
     */
    final void saveAppKey(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_KEY_DROPBOX_APP", key);
        edit.commit();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public SourceType getType() {
        return SourceType.DROPBOX;
    }

    @Override
    public String getName() {
        return "Dropbox";
    }

    public void startAuthentication() {
        // Each call builds a new session from the resource app key and secret, replacing any
        // earlier one.
        AppKeyPair appInfo = new AppKeyPair(appKey, appSecret);

        dropboxSession = new AndroidAuthSession(appInfo);
        dropboxSession.startOAuth2Authentication(application);
    }

    /**
     * Forwards only error messages to the browse callbacks; onStatusChanged wraps it in a
     * MainThreadSearchListener.
     */
    class DropboxCallbacks implements DropboxListener {
        private final FileBrowserPresenter.BrowseCallbacks callbacks;

        DropboxCallbacks(FileBrowserPresenter.BrowseCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onError(String message) {
            callbacks.onError(message);
        }
    }
}
