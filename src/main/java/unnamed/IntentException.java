/*
 * Exception that keeps the Intent it was created with beside its message.
 */
package unnamed;

import android.content.Intent;

public class IntentException extends Exception {
    private final Intent mIntent;

    public IntentException(String msg,Intent intent) {
        super(msg);
        mIntent = intent;
    }
}
