package unnamed;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * Emits the rows of a cursor, each mapped by the given function, as the subscriber
 * requests them.
 */
public class CursorOnSubscribe<T> implements cbv.a<T> {
    @Nullable
    private final cco<Cursor> cursorFactory;
    private final ccp<Cursor, T> rowMapper;

    /**
     * Creates a cursor OnSubscribe.
     */
    public CursorOnSubscribe(cco<Cursor> cursorFactory,
                             ccp<Cursor, T> rowMapper) {
        this.cursorFactory = cursorFactory;
        this.rowMapper = rowMapper;
    }

    @Override
    public void call(cbz<? super T> subscriber) {
        Cursor cursor = cursorFactory.call();

        // A null cursor yields ContextException REQUEST_FAILED through h, but only while abc() is
        // false.
        if (cursor == null) {
            if (!subscriber.abc()) {
                subscriber.h(new ContextException(ErrorCode.REQUEST_FAILED));
            }
        } else if (cursor.getCount() == 0 && !subscriber.abc()) {
            subscriber.uB();
            cursor.close();
        } else {
            // Cursor ownership passes to the producer, which closes it on every exit path.
            subscriber.a(new CursorProducer<>(subscriber, cursor, rowMapper));
        }
    }

    // Emits cursor rows on demand, honouring the requested amounts
    static class CursorProducer<T> implements cbx {
        private final cbz subscriber;
        @NonNull
        private final Cursor cursor;
        private final ccp<Cursor, T> rowMapper;

        // looked up by name through REQUESTED_UPDATER
        private volatile long atl = 0;
        /**
         * newUpdater requires atl to be a volatile long and fails at class load if the field is
         * renamed without updating this string.
         */
        private static final AtomicLongFieldUpdater<CursorProducer> REQUESTED_UPDATER =
                AtomicLongFieldUpdater.newUpdater(CursorProducer.class, "atl");

        CursorProducer(cbz<? super T> subscriber, @NonNull Cursor cursor, ccp<Cursor, T> rowMapper) {
            this.subscriber = subscriber;
            this.cursor = cursor;
            this.rowMapper = rowMapper;
        }

        @Override
        public void ae(long n) {
            Log.d("CursorProducer", "request with " + n);
            // Long.MAX_VALUE marks unbounded mode. Once it is set, later calls do nothing.
            if (atl == Long.MAX_VALUE) {
                return;
            }
            // The unbounded path is taken only while nothing is outstanding. It then emits every
            // row without counting.
            if (n == Long.MAX_VALUE &&
                    REQUESTED_UPDATER.compareAndSet(this, 0, Long.MAX_VALUE)) {
                while (!subscriber.abc()) {
                    if (cursor.moveToNext()) {
                        subscriber.M(rowMapper.call(cursor));
                    } else {
                        if (!subscriber.abc()) {
                            subscriber.uB();
                            cursor.close();
                        }
                        return;
                    }
                }
                cursor.close();
                return;
            }
            // A value of n of zero or less is ignored. The counted loop runs only when cct.a
            // returns 0.
            if (n > 0 && cct.a(REQUESTED_UPDATER, this, n) == 0) {
                while (true) {
                    Log.d("CursorProducer", "In whileTrue loop");
                    long emitted;
                    long requestedSnapshot = emitted = atl;
                    while (true) {
                        if (subscriber.abc()) {
                            cursor.close();
                            return;
                        }
                        if (cursor.moveToNext()) {
                            emitted--;
                            if (emitted >= 0) {
                                subscriber.M(rowMapper.call(cursor));
                            } else {
                                // we've gone beyond
                                cursor.moveToPrevious();
                                if (REQUESTED_UPDATER.addAndGet(this, -requestedSnapshot) == 0) {
                                    return;
                                }
                                break;
                            }
                        } else {
                            if (!subscriber.abc()) {
                                subscriber.uB();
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
