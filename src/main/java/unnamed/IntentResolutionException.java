/*
 * IntentException that also records an integer status code; only code in this package can
 * construct it.
 */
package unnamed;

import android.content.Intent;

public class IntentResolutionException extends IntentException {
    private final int statusCode;

    IntentResolutionException(int errorCode, String message,Intent intent) {
        super(message,intent);
        this.statusCode = errorCode;
    }
}
