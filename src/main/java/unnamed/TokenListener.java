/*
 * Show callback plus a callback delivering a StreamToken for a query string.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public interface TokenListener {

    void onShow();

    void onTokenReady(String query, StreamToken token);
}
