/*
 * Counts down the seconds until a scheduled disconnect, unless the user cancels first. onAttach
 * reads the start timestamp and delay from the arguments. onCreateView then computes the whole
 * seconds left and starts an RxJava interval that ticks once a second on the main thread.
 * Completion goes to a DismissCallback built for this dialog. The static methods expose the
 * private text update, logging and dismissal to outside callers. onDismiss unsubscribes the timer
 * so that no tick runs after the dialog is gone.
 */
package com.selrirex.allconnect.android.view.dialogs;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

import java.util.concurrent.TimeUnit;

import unnamed.CountdownConsumer;
import unnamed.DismissCallback;
import unnamed.ErrorConsumer;
import unnamed.Logger;

public class DisconnectingDialog extends DialogFragment {

    private Listener listener;

    private long timestamp;
    private long delayMillis;
    private Subscription timerSubscription;

    public interface Listener {
        void onDisconnectCancelled();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        dismiss();
        listener.onDisconnectCancelled();
    }

    /**
     * Whoever creates the dialog must put TIMESTAMP_ARG and DELAY_ARG longs in its arguments;
     * otherwise both stay 0 and the countdown ends at once.
     */
    @Deprecated
    public DisconnectingDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (Listener) activity;
        Bundle args = getArguments();
        if (args != null) {
            timestamp = args.getLong("TIMESTAMP_ARG");
            delayMillis = args.getLong("DELAY_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_disconnecting, container, false);
        ButterKnife.inject(this, view);
        long currTime = System.currentTimeMillis();
        // Seconds left until the disconnect happens
        final long remainingTime = ((timestamp + delayMillis) - currTime) / 1000;
        Logger.debug("Timestamp %d, delay %d, currTime %d, diff %d", timestamp, delayMillis, currTime, remainingTime);
        final TextView text = ButterKnife.findById(view, R.id.parse_url);

        // Emits tick 0 at once and then one tick per second, limited to remainingTime ticks. For
        // example, timestamp 10000, delay 5000 and now 11500 give 3500/1000 = 3, so ticks 0, 1 and
        // 2 arrive; 3999 ms would also truncate to 3. Math.max turns a past deadline into take(0),
        // which completes at once with no ticks, since take rejects a negative count. observeOn
        // moves the ticks to the main thread because they touch the TextView.
        timerSubscription = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .take((int) Math.max(0L, remainingTime))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CountdownConsumer.create(this, text, remainingTime),
                         ErrorConsumer.getInstance(),
                         DismissCallback.create(this));
        return view;
    }

    private void updateCountdownText(TextView text, final long remainingTime, Long time) {
        // Shows remainingTime minus the tick index, so with 3 seconds left, ticks 0, 1 and 2 read
        // 3, 2 and 1.
        text.setText(getString(R.string.disconnecting_device, remainingTime - time));
    }

    private static void logTimerError(Throwable throwable) {
        Logger.error(throwable, "Error in timer");
    }

    private void dismissSelf() {
        this.dismiss();
    }

    /**
     * Static entry points that the timer's CountdownConsumer, ErrorConsumer and DismissCallback use.
     */
    public static void updateCountdownTextFrom(DisconnectingDialog dialog, TextView text, long remainingTime, Long time) {
        dialog.updateCountdownText(text, remainingTime, time);
    }

    public static void logError(Throwable throwable) {
        logTimerError(throwable);
    }

    public static void dismissDialog(DisconnectingDialog dialog) {
        dialog.dismissSelf();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
