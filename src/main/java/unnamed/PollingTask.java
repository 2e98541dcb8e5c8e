package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A text message channel that polls on the main thread after a fixed interval
 * for as long as each poll asks for another one.
 */
public abstract class PollingTask extends TextMessageChannel {

    protected final Clock clock;
    protected final Runnable pollRunnable;
    protected final Handler mHandler;
    protected final long intervalMs;
    protected boolean scheduled;

    public PollingTask(String namespace, Clock clock, String debugTag, String initialTag, long timerIntervalMs) {
        super(namespace, debugTag, initialTag);

        // The handler is bound to the main looper, so onPoll always runs on the main thread
        // whichever thread builds this.
        this.mHandler = new Handler(Looper.getMainLooper());

        this.clock = clock;
        this.pollRunnable = new PollRunnable();
        this.intervalMs = timerIntervalMs;
        // scheduled is already false, so this posts nothing; polling starts only on
        // setScheduled(true).
        this.setScheduled(false);

    }

    /**
     * Called on each poll. If it returns true, another poll is
     * scheduled after {@link #intervalMs} ms.
     */
    protected abstract boolean onPoll(long time);

    /**
     * If {@code enable} is true, schedule a poll after {@link #intervalMs} ms;
     * otherwise cancel the pending poll.
     */
    protected final void setScheduled(boolean enable) {
        // The guard makes repeated calls with the same value no-ops, so the runnable is never
        // posted twice.
        if (this.scheduled != enable) {
            this.scheduled = enable;
            if (enable) {
                this.mHandler.postDelayed(this.pollRunnable, this.intervalMs);
            } else {
                this.mHandler.removeCallbacks(this.pollRunnable);
            }
        }

    }

    /**
     * Stops polling.
     */
    @Override
    public void onDetach() {
        // This cancels the pending poll; it runs on setChannel(null) as well.
        this.setScheduled(false);
    }

    /** Runs a poll and schedules the next one if needed. */
    class PollRunnable implements Runnable {

        private PollRunnable() {
        }

        @Override
        public void run() {

            // The flag is cleared before onPoll so that setScheduled(true) below passes the guard
            // and posts again. Without this, polling would stop after one run.
            scheduled = false;
            // The time comes from the injected clock.
            long time = clock.elapsedRealtime();
            boolean needsProgressUpdate = onPoll(time);
            setScheduled(needsProgressUpdate);
        }
    }
}
