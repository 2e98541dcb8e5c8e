/*
 * Wraps a DropboxListener so its error callback reaches the delegate on the Android main thread,
 * posted through a Handler on the main Looper and never run inline.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class MainThreadSearchListener implements DropboxListener {
    private final DropboxListener delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadSearchListener(DropboxListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Hands the report to the delegate on the main thread.
     */
    @Override
    public void onError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onError(message);
            }
        });
    }
}
