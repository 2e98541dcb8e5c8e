/*
 * Holds a main-thread adapter for MediaListener: both the media result and the error code are
 * posted to a Handler on the main Looper and handed to the delegate there, in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface MediaSelectionListeners {
    class MainThreadMediaListener implements MediaListener {
        private final MediaListener delegate;
        /**
         * Public, so outside code can post further work onto the same main-thread queue.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadMediaListener(MediaListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onMediaInfo(final MediaInfo mediaInfo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onMediaInfo(mediaInfo);
                }
            });
        }

        @Override
        public void onError(final int message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onError(message);
                }
            });
        }
    }
}
