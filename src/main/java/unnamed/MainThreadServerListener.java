/*
 * Wraps a MediaServerDiscoveryListener so server added and removed events and discovery start and
 * stop reach the delegate on the Android main thread. DiscoveryController2 wraps its caller's
 * listener in this class. Its own onDiscoveryStarted call and the onDiscoveryStopped from its
 * timer thread are therefore delivered on the main thread too, after any events already posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class MainThreadServerListener implements MediaServerDiscoveryListener {
    private final MediaServerDiscoveryListener delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadServerListener(MediaServerDiscoveryListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onServerAdded(final Device device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onServerAdded(device);
            }
        });
    }

    @Override
    public void onServerRemoved(final Device device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onServerRemoved(device);
            }
        });
    }

    @Override
    public void onDiscoveryStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDiscoveryStarted();
            }
        });
    }

    @Override
    public void onDiscoveryStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onDiscoveryStopped();
            }
        });
    }
}
