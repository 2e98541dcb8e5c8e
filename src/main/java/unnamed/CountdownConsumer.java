/*
 * Adapts an RxJava Action1 to a countdown update: the dialog, text view and timestamp are fixed at
 * create time, and each emitted value is passed with them to
 * DisconnectingDialog.updateCountdownTextFrom.
 */
package unnamed;

import rx.functions.Action1;
import android.widget.TextView;

import com.selrirex.allconnect.android.view.dialogs.DisconnectingDialog;

/**
 * Forwards each emitted value to DisconnectingDialog.updateCountdownTextFrom.
 */
public final class CountdownConsumer implements Action1 {
    private final DisconnectingDialog dialog;

    private final TextView view;

    private final long timestamp;

    private CountdownConsumer(DisconnectingDialog dialog, TextView view, long timestamp) {
        this.dialog = dialog;
        this.view = view;
        this.timestamp = timestamp;
    }

    public static Action1 create(DisconnectingDialog dialog, TextView view, long timestamp) {
        return new CountdownConsumer(dialog, view, timestamp);
    }

    @Override public void call(Object value) {
        // Any emitted value that is not a Long throws ClassCastException before the dialog is
        // reached.
        DisconnectingDialog.updateCountdownTextFrom(dialog, view, timestamp, (Long) value);
    }
}
