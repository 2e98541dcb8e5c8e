// Stand-in for Facebook sign-in (the Facebook Login service). There is no Facebook account here:
// signing in succeeds at once, with no login screen, and hands back a local access token, which
// GraphStandIn accepts. The real sign-in can be cancelled or fail; it then hands back no token.
package standin.facebook;

import android.content.Context;

public final class FacebookSignIn {
    private FacebookSignIn() {
    }

    /** @return the access token, or null when the sign-in was cancelled or failed */
    public static String logIn(Context context) {
        return "standin-" + Integer.toHexString(context.getPackageName().hashCode());
    }
}
