/*
 * Turns a cursor created for each subscription into an RxJava stream, emitting one mapped value
 * per row under backpressure. call builds the cursor, reports an error if it is null, completes at
 * once if it has no rows, and otherwise hands a CursorProducer to the subscriber. The producer
 * then moves the cursor forward only as far as the requested amounts allow, and closes it on
 * completion.
 */
package unnamed;

import rx.internal.operators.BackpressureUtils;
import rx.Producer;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * Emits the rows of a cursor, each mapped by the given function, as the subscriber
 * requests them.
 */
public class CursorOnSubscribe<T> implements Observable.OnSubscribe<T> {
    /**
     * Called once in every call, so each subscriber gets its own cursor.
     */
    @Nullable
    private final Func0<Cursor> cursorFactory;
    private final Func1<Cursor, T> rowMapper;

    /**
     * Creates a cursor OnSubscribe.
     */
    public CursorOnSubscribe(Func0<Cursor> cursorFactory,
                             Func1<Cursor, T> rowMapper) {
        this.cursorFactory = cursorFactory;
        this.rowMapper = rowMapper;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        Cursor cursor = cursorFactory.call();

        // A null cursor is reported as REQUEST_FAILED, and no onCompleted follows.
        if (cursor == null) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(new ContextException(ErrorCode.REQUEST_FAILED));
            }
        } else if (cursor.getCount() == 0 && !subscriber.isUnsubscribed()) {
            // An empty result completes without installing a producer, so request is never
            // reached.
            subscriber.onCompleted();
            cursor.close();
        } else {
            // Installing the producer passes the subscriber's request amounts to
            // CursorProducer.request, and that starts the emission.
            subscriber.setProducer(new CursorProducer<>(subscriber, cursor, rowMapper));
        }
    }

    // Emits cursor rows on demand, honouring the requested amounts
    static class CursorProducer<T> implements Producer {
        private final Subscriber subscriber;
        @NonNull
        private final Cursor cursor;
        private final Func1<Cursor, T> rowMapper;

        // looked up by name through REQUESTED_UPDATER
        private volatile long atl = 0;
        /**
         * Gives atomic add and compare-and-set on atl, the outstanding request count.
         * Long.MAX_VALUE marks unbounded mode, and 0 means no bounded drain loop is running.
         */
        private static final AtomicLongFieldUpdater<CursorProducer> REQUESTED_UPDATER =
                AtomicLongFieldUpdater.newUpdater(CursorProducer.class, "atl");

        CursorProducer(Subscriber<? super T> subscriber, @NonNull Cursor cursor, Func1<Cursor, T> rowMapper) {
            this.subscriber = subscriber;
            this.cursor = cursor;
            this.rowMapper = rowMapper;
        }

        @Override
        public void request(long n) {
            Log.d("CursorProducer", "request with " + n);
            // In unbounded mode every row is already being emitted, so further requests have
            // nothing to add.
            if (atl == Long.MAX_VALUE) {
                return;
            }
            // The compare-and-set succeeds only from 0, that is, when no bounded drain is active.
            // An unbounded request that arrives during a drain takes the getAndAddRequest path
            // below instead.
            if (n == Long.MAX_VALUE &&
                    REQUESTED_UPDATER.compareAndSet(this, 0, Long.MAX_VALUE)) {
                while (!subscriber.isUnsubscribed()) {
                    if (cursor.moveToNext()) {
                        // rowMapper runs after moveToNext, with the cursor on the row to convert.
                        subscriber.onNext(rowMapper.call(cursor));
                    } else {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                            cursor.close();
                        }
                        return;
                    }
                }
                cursor.close();
                return;
            }
            // getAndAddRequest returns the count as it was before adding. Only the call that lifts
            // the count from 0 runs the drain loop; other calls just raise the count for that loop
            // to pick up.
            if (n > 0 && BackpressureUtils.getAndAddRequest(REQUESTED_UPDATER, this, n) == 0) {
                while (true) {
                    Log.d("CursorProducer", "In whileTrue loop");
                    long emitted;
                    // emitted counts down from the snapshot, and each row the cursor moves onto
                    // spends one unit.
                    long requestedSnapshot = emitted = atl;
                    while (true) {
                        if (subscriber.isUnsubscribed()) {
                            cursor.close();
                            return;
                        }
                        if (cursor.moveToNext()) {
                            emitted--;
                            if (emitted >= 0) {
                                subscriber.onNext(rowMapper.call(cursor));
                            } else {
                                // we've gone beyond
                                cursor.moveToPrevious();
                                // The cursor has just stepped back, so the next round reads the
                                // passed row again. Example: request(2) on five rows emits rows 1
                                // and 2; the third move takes emitted to -1, the cursor goes back
                                // to row 2, and subtracting 2 leaves 0. A later request(2) then
                                // resumes at row 3.
                                if (REQUESTED_UPDATER.addAndGet(this, -requestedSnapshot) == 0) {
                                    return;
                                }
                                // A nonzero remainder means more was requested during the round,
                                // so the outer loop takes a new snapshot.
                                break;
                            }
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                                cursor.close();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
}
