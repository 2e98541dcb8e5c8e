/*
 * Runs media-server discovery with a 15-second limit. showTutorial registers a main-thread wrapper
 * around the caller's listener, starts the search and arms a timer. hideTutorial is called by the
 * caller or by that timer; it unregisters the listener, stops the manager and reports the stop.
 * The listener and timer fields carry state between the two calls.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DiscoveryController2 implements TutorialCallback {
    private static final long discoveryTimeoutMs = TimeUnit.SECONDS.toMillis(15);
    private final CastManager deviceManager;
    private MainThreadServerListener discoveryListener;
    /**
     * The timer's task runs hideTutorial on the timer's own thread, while listener callbacks still
     * reach the main thread through the wrapper.
     */
    private Timer stopTimer;

    @Inject
    public DiscoveryController2(CastManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void showTutorial(MediaServerDiscoveryListener listener) throws ContextException {
        // Calling again drops the previous listener and cancels the old timer, so each call
        // restarts the full timeout.
        if (discoveryListener != null) {
            deviceManager.removeDiscoveryListener(discoveryListener);
        }
        discoveryListener = new MainThreadServerListener(listener);
        deviceManager.addDiscoveryListener(discoveryListener);
        deviceManager.searchDeviceType(DeviceType.MEDIASERVER);
        discoveryListener.onDiscoveryStarted();
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        stopTimer = new Timer("StopDiscovery");
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.warn("Force stopping discovery after %dms", discoveryTimeoutMs);
                hideTutorial();
            }
        }, discoveryTimeoutMs);
    }

    @Override
    public void hideTutorial() {
        deviceManager.removeDiscoveryListener(discoveryListener);
        deviceManager.stop();
        if (discoveryListener != null)
            discoveryListener.onDiscoveryStopped();
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
    }
}
