/*
 * A single shared, stateless Action1 for Rx error callbacks: each value is cast to Throwable and
 * passed to DisconnectingDialog.logError.
 */
package unnamed;

import rx.functions.Action1;
import com.selrirex.allconnect.android.view.dialogs.DisconnectingDialog;

/**
 * Forwards errors to DisconnectingDialog.logError.
 */
public final class ErrorConsumer implements Action1 {
    private static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() { }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override public void call(Object value) {
        // A non-Throwable value throws ClassCastException here.
        DisconnectingDialog.logError((Throwable) value);
    }
}
