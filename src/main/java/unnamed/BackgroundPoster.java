/*
 * Delivers each posted event on the bus's executor by submitting one task per enqueue, and each
 * task takes one pending post from the shared queue.
 */
package unnamed;

import rx.Subscription;
import de.greenrobot.event.EventBus;

/**
 * Posts events in background.
 * 
 */
class BackgroundPoster implements Runnable {

  private final EventQueue queue;
  private final EventBus eventBus;

  BackgroundPoster(EventBus eventBus) {
    this.eventBus = eventBus;
    queue = new EventQueue();
  }

  public void enqueue(Subscription subscription, Object event) {
    PendingPost pendingPost = PendingPost.obtain(subscription, event);
    queue.enqueue(pendingPost);
    eventBus.getExecutorService().execute(this);
  }

  @Override
  public void run() {
    PendingPost pendingPost = queue.poll();
    if (pendingPost == null) {
      // Each run expects the post that its enqueue added, so an empty queue is reported as an
      // error.
      throw new IllegalStateException("No pending post available");
    }
    eventBus.invokeSubscriber(pendingPost);

  }

}
