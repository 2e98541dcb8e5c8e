/*
 * Wraps a DeviceConnectionListener so connect, completion, progress and error callbacks each reach
 * the delegate on the Android main thread. Each call only posts a Runnable to the main-looper
 * Handler and returns at once; the delegate runs later, in posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

class MainThreadPlaybackListener implements DeviceConnectionListener {
    private final DeviceConnectionListener delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadPlaybackListener(DeviceConnectionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDeviceConnected(final Device device) {
        handler.post(() -> delegate.onDeviceConnected(device));
    }

    @Override
    public void onMediaCompleted(final Device device) {
        handler.post(() -> delegate.onMediaCompleted(device));
    }

    /**
     * The progress value is captured when posted, so rapid updates queue up one by one rather than
     * merge.
     */
    @Override
    public void onMediaProgress(final Device device, final int progress) {
        handler.post(() -> delegate.onMediaProgress(device, progress));
    }

    @Override
    public void onMediaError(final Device device, final ContextException error) {
        handler.post(() -> delegate.onMediaError(device, error));
    }
}
