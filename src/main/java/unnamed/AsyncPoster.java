/*
 * Delivers queued events on the bus's executor with one runner task at a time: enqueue adds a
 * pending post and submits this runner only when it is not already executing, and run drains the
 * queue until it stays empty. The executing flag and the queue are changed together under this
 * object's lock.
 */
package unnamed;

import rx.Subscription;
import de.greenrobot.event.EventBus;
import android.util.Log;

/**
 * Posts events in background.
 * 
 */
final class AsyncPoster implements Runnable {

    private final EventQueue queue;
    private final EventBus eventBus;
    private volatile boolean executing;

    AsyncPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new EventQueue();
    }

    public void enqueue(Subscription subscription, Object event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            // Later posts only join the queue that the running task is already draining.
            if (!executing) {
                executing = true;
                eventBus.getExecutorService().execute(this);
            }
        }
    }

    @Override
    public void run() {
        boolean released = false;
        try {
            try {
                while (true) {
                    PendingPost pendingPost = queue.pollBlocking(1000);
                    if (pendingPost == null) {
                        // Done under the same lock as enqueue, so a post added after the timed
                        // poll is either found here or starts a new runner.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                executing = false;
                                released = true;
                                return;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            if (!released) {
                executing = false;
            }
        }
    }

}
