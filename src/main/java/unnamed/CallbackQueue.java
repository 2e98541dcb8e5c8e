package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue of callbacks waiting for the UPnP service: filled from any thread, drained in order
 * when the service connects.
 */
final class CallbackQueue<E> extends ConcurrentLinkedQueue<E> {
}
