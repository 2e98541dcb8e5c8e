/*
 * Keeps a single helper that binds the Android UPnP service and exposes the bound PlaybackSource
 * through getUpnpService. Both getUpnpService and the wifi receiver call scheduleRestart, which
 * unbinds and rebinds on a scheduler thread unless a restart is already pending. Work that needs
 * the service while it is unbound is queued with addPendingCallback under getCallbackLock.
 * onServiceConnected runs that work once the binder arrives. Initializing the class also registers
 * the accessors that other components use to reach the service.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.selrirex.allconnect.AllConnectUpnpService;

import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <strong>Binds the UPnP service</strong>
 * <p>
 * Keeps the bound UPnP service and restarts it when the wifi connection changes.
 */
public final class UpnpHelper {

    /**
     * Guards the creation of the singleton and the reads of upnpService in getUpnpService.
     */
    private static final Object lock = new Object();
    /**
     * A single thread runs all scheduled restarts, so the unbind and bind calls of two restarts
     * never run at the same time.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static UpnpHelper instance;
    /**
     * Set by onServiceConnected and cleared on disconnect or unbind. While it is null,
     * getUpnpService throws ContextException.
     */
    static PlaybackSource upnpService;

    /**
     * A queue of callbacks for actions to execute when UPnP service becomes available again.
     */
    private final Queue<UpnpDeviceManager.ServiceReadyCallback> pendingCallbacks = new CallbackQueue<>();
    /**
     * Held by callers while they check for the service and queue a callback, and by
     * onServiceConnected while it drains the queue.
     */
    private final Object callbackLock = new Object();
    final String TAG = getClass().getSimpleName();
    /**
     * True only between onServiceConnected and a disconnect or unbind. It decides whether
     * unbindUpnpService calls unbindService.
     */
    boolean serviceBound = false;
    private Context mContext;
    private BroadcastReceiver wifiReceiver;
    private ServiceConnection serviceConnection;
    private ScheduledFuture<?> restartTask;
    int restartDelay = 0; // Don't delay on the first restart

    static {
        // Register this UPnP implementation with the SDK components.
        DiscoveryManager.setInstance(new UpnpHelperProvider());
        SessionFactory.setInstance(new UpnpServiceAccessor());
        CodecHolder.setInstance(new DlnaServiceAccessor());
    }

    private UpnpHelper(Context context) {
        if (context == null) {
            throw new ContextRuntimeException(CastError.INVALID_ARGUMENTS);
        }

        Providers.setInstance(new DefaultProvider());
        mContext = context;
        // Registering the wifi receiver also creates the service connection. bindUpnpService
        // therefore has a connection to pass before any restart runs.
        registerWifiReceiver();
    }

    /**
     * Only the first call's context is used. Later calls return the existing helper whatever
     * context they pass.
     */
    static UpnpHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UpnpHelper(context);
            }
            return instance;
        }
    }

    /**
     * For code that has no context to supply. It fails with an unchecked NOT_INITIALIZED error
     * until getInstance has created the helper.
     */
    static UpnpHelper requireInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new ContextRuntimeException(CastError.NOT_INITIALIZED, "UPnPHelper.getInstance()");
            }
            return instance;
        }
    }

    static PlaybackSource getUpnpService() throws ContextException {
        synchronized (lock) {
            if (upnpService == null) {
                // Every call made while the service is missing asks for a restart. scheduleRestart
                // ignores the request while another is pending, so repeated callers do not stack
                // rebinds.
                instance.scheduleRestart();
                throw new ContextException(CastError.NOT_INITIALIZED, "UPnPHelper.getUPnPService()");
            }
            return upnpService;
        }
    }

    protected Object getCallbackLock() {
        return callbackLock;
    }

    protected ServiceConnection createServiceConnection() {

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Only a binder that implements PlaybackSource is accepted. Any other binder
                // leaves the state unchanged and the queue undrained.
                if (service instanceof PlaybackSource) {
                    // The service is assigned before the drain. Callbacks that call getUpnpService
                    // again therefore find it and do not queue themselves a second time.
                    upnpService = (PlaybackSource) service;
                    serviceBound = true;
                    Logger.info("UPnP service is running");
                    synchronized (callbackLock) {
                        while (!pendingCallbacks.isEmpty()) {
                            // Each callback is removed before it runs. Java monitors are
                            // reentrant, so a callback that takes getCallbackLock again on this
                            // thread does not block.
                            pendingCallbacks.remove().onServiceReady();
                        }
                    }
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // After a disconnect, getUpnpService throws again, and new work is queued until
                // the next connection.
                upnpService = null;
                serviceBound = false;
            }
        };

        return serviceConnection;

    }

    void addPendingCallback(UpnpDeviceManager.ServiceReadyCallback callback) {
        pendingCallbacks.add(callback);
    }

    void bindUpnpService() {
        // Both bind and unbind go through the application context, since Android requires
        // unbindService on the same context that bound the service.
        if (mContext.getApplicationContext().bindService(new Intent(mContext, AllConnectUpnpService.class),
                serviceConnection, Context.BIND_AUTO_CREATE) == false)
            Logger.error("failed to bind UPnP service!");
    }

    /**
     * Unbind from android UPnP service
     */
    void unbindUpnpService() {
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so this flag guards the call.
        if (serviceBound) {
            mContext.getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
            upnpService = null;
        }
    }

    /**
     * Creates the service connection and registers a wifi receiver to listen to
     * wifi supplicant state changes. A completed wifi connection restarts the
     * UPnP service.
     *
     * @return Broadcast Receiver for listening to wifi changes.
     */
    protected BroadcastReceiver registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // The connection must exist before the receiver can trigger a restart that binds with it.
        createServiceConnection();
        createWifiReceiver();
        mContext.registerReceiver(wifiReceiver, intentFilter);
        return wifiReceiver;
    }

    /**
     * Creates wifi receiver to listen for wifi changes
     * If WiFi connection is completed, restart UPnP service
     *
     * @return Wifi receiver listener
     */
    protected BroadcastReceiver createWifiReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    Logger.info("Wifi Change received");
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // Only the COMPLETED supplicant state, reached when a wifi connection
                    // finishes, triggers a restart. All other state changes are ignored.
                    if (state == SupplicantState.COMPLETED) {
                        Logger.info("wifi has changed, restart UPnP service");
                        scheduleRestart();
                    }
                }

            }
        };

        return wifiReceiver;
    }

    /**
     * Schedules an unbind and rebind of the UPnP service, unless a restart is already pending.
     */
    private synchronized void scheduleRestart() {
        // A new task is scheduled only when there is no task, or when the previous one has
        // finished or been cancelled.
        if (restartTask == null || restartTask.isDone() || restartTask.isCancelled()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    unbindUpnpService();
                    bindUpnpService();
                    Logger.info("restartUPnPService, running on thread %d", Thread.currentThread().getId());
                }
            };
            // Trace: the first restart runs after 0 seconds, and restartDelay then becomes 3.
            // Every later restart waits 3 seconds, and a call made while a task is still waiting
            // is skipped.
            restartTask = scheduler.schedule(r, restartDelay, TimeUnit.SECONDS);
            Logger.info("postRestartUPnPService, running on thread %d", Thread.currentThread().getId());
            restartDelay = 3; // Later restarts are delayed
        }
        else {
            Logger.info("postRestartUPnPService in progress, skip this time..");
        }
    }
}
