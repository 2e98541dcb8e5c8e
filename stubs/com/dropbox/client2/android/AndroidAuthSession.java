// Stand-in for the Dropbox Core API v1 SDK's com.dropbox.client2.android.AndroidAuthSession. There is
// no Dropbox server here: the "account" is a folder of local files (see DropboxAPI), so starting the
// OAuth2 flow signs in at once with a local token and no browser step.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String accessToken;
    private boolean authenticated;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this(appKeyPair, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String oauth2AccessToken) {
        this.appKeyPair = appKeyPair;
        this.accessToken = oauth2AccessToken;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    /** The real SDK opens the Dropbox app or browser; here the sign-in succeeds at once. */
    public void startOAuth2Authentication(Context context) {
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    /** @throws IllegalStateException when no sign-in was started, like the real SDK. */
    public String finishAuthentication() {
        if (!authenticated) {
            throw new IllegalStateException("No authentication in progress");
        }
        authenticated = false;
        accessToken = "standin-" + Integer.toHexString(String.valueOf(appKeyPair.key).hashCode());
        return accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
