/*
 * Drives playback on a cast receiver by turning play, pause, seek, stop, queue and track commands
 * into requests on a media channel, and passes channel session and queue events on to registered
 * listeners. Each command is wrapped in a PendingMediaRequest and queued on the current ApiClient.
 * It completes when the channel's callback reports a status or the send fails. Outgoing messages
 * go through MessageSender, which tells listeners a request is being sent and reports failed sends
 * back to the channel by request id. Progress callbacks are grouped by interval into updaters that
 * repost themselves on the main looper while playback is active. setApiClient must supply a client
 * before commands run, and attachChannel then registers this object for inbound messages.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ralnedex.android.gms.cast.AdBreakInfo;
import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaQueueItem;
import com.ralnedex.android.gms.cast.MediaStatus;
import com.ralnedex.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CastMediaController implements CastApi.CastMessageListener {
    public static final String NAMESPACE = MediaChannel.NAMESPACE;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * running without breaking the iteration.
     */
    private final List<MediaListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each registered progress callback to the updater serving it, so a second registration
     * of the same callback is refused and removal can find the right updater.
     */
    private final Map<ProgressCallback, ProgressUpdater> progressUpdaters = new ConcurrentHashMap<>();
    /**
     * Holds one updater per distinct interval, so callbacks asking for the same period share a
     * single repeating task; an entry is dropped when its last callback is removed.
     */
    private final Map<Long, ProgressUpdater> updatersByInterval = new ConcurrentHashMap<>();
    /**
     * Held around channel commands and channel state reads so that a request being sent and a
     * status query do not interleave.
     */
    private final Object lock = new Object();
    /**
     * Bound to the main looper, so progress ticks run on the main thread that the getters require.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaChannel channel;
    private final MessageSender sender = new MessageSender();
    private final CastApi.CastSessionApi sessionManager;
    /**
     * Null until setApiClient is called; while it is null, every command method fails in
     * checkConnected.
     */
    private ApiClient apiClient;
    /**
     * When this is null, applyStatusMetadata does nothing.
     */
    private MediaStatusProcessor statusProcessor;

    /**
     * Installs a listener on the channel that forwards session and metadata events to every
     * MediaListener, and makes the MessageSender the channel's outgoing transport.
     */
    public CastMediaController(@NonNull MediaChannel channel, @NonNull CastApi.CastSessionApi sessionManager) {
        this.sessionManager = sessionManager;
        this.channel = Preconditions2.checkNotNull(channel);
        this.channel.setListener(new MediaChannel.MediaChannelListener() {

            // Writes the processor's ad state onto the current MediaStatus and its ad breaks onto
            // the current MediaInfo. It is skipped when there is no processor or no status, and
            // the MediaInfo step also needs info to be present.
            private void applyStatusMetadata() {
                if (statusProcessor != null) {
                    MediaStatus status = CastMediaController.this.getMediaStatus();
                    if (status != null) {
                        status.x(statusProcessor.isAdPlaying(status));
                        List<AdBreakInfo> simpleAdBreaks = statusProcessor.getAdBreaks(status);
                        MediaInfo info = getMediaInfo();
                        if (info != null) {
                            info.k(simpleAdBreaks);
                        }
                    }
                }
            }

            @Override
            public void onSessionStarted() {
                // Ad data is applied before listeners run, so they see the updated status; the
                // timers are then rechecked because a started session may make playback active.
                applyStatusMetadata();
                updateProgressTimers();
                for (MediaListener listener : mListeners) {
                    listener.onSessionStarted();
                }
            }

            @Override
            public void onSessionResumed() {
                applyStatusMetadata();
                for (MediaListener listener : mListeners) {
                    listener.onSessionResumed();
                }
            }

            @Override
            public void onSessionSuspended() {
                for (MediaListener listener : mListeners) {
                    listener.onSessionSuspended();
                }
            }

            @Override
            public void onQueueChanged() {
                for (MediaListener listener : mListeners) {
                    listener.onQueueChanged();
                }
            }

            @Override
            public void onMetadataChanged() {
                for (MediaListener listener : mListeners) {
                    listener.onMetadataChanged();
                }
            }

        });
        // Until setApiClient gives the sender a client, its sends throw IOException.
        this.channel.setMessageChannel(sender);
    }

    /**
     * Queues the request on the current client and returns it as the caller's pending result. If
     * the client refuses it with IllegalStateException, the request is completed at once with
     * status code 2100.
     */
    private PendingMediaRequest runRequest(PendingMediaRequest request) {
        try {
            try {
                apiClient.enqueue(request);
            } catch (IllegalStateException e) {
                request.setResult((MediaResult) request.errorResult(new Status(2100)));
            }
        } catch (Throwable e) {
        }
        return request;
    }

    /**
     * Reports progress to a snapshot of the callbacks and sends nothing while buffering or paused.
     * While playing, each callback gets the approximate and then the exact stream position.
     * Otherwise, with a queue, each gets 0 and a value taken from the current queue item, and with
     * neither it gets 0 and 0.
     */
    private void notifyProgress(Set<ProgressCallback> listeners) {
        if (!isBuffering() && !isPaused()) {
            // Copied so the loops iterate a fixed snapshot of the plain HashSet that addCallback
            // and removeCallback change.
            Set<ProgressCallback> callbacks = new HashSet<>(listeners);
            if (isPlaying()) {
                for (ProgressCallback callback : callbacks) {
                    callback.onProgress(getApproximateStreamPosition(), getStreamPosition());
                }
            } else if (hasQueue()) {
                MediaQueueItem item = getCurrentQueueItem();
                // With a queue but no current item, or an item lacking fC(), no callback is
                // called.
                if (item != null && item.fC() != null) {
                    for (ProgressCallback callback : callbacks) {
                        callback.onProgress(0, item.fC().fs());
                    }
                }
            } else {
                for (ProgressCallback callback : callbacks) {
                    callback.onProgress(0, 0);
                }
            }
        }
    }

    /**
     * Command methods call this first, so they fail before building a request against a null
     * client.
     */
    private void checkConnected() {
        if (apiClient == null) {
            throw new IllegalStateException("No connection");
        }
    }

    /**
     * Brings each updater's running state in line with isActive, starting idle updaters and
     * stopping running ones once activity ends. A running updater also gets an immediate tick when
     * buffering, paused or queued. notifyProgress skips the buffering and paused states, so only
     * the queue case produces callbacks.
     */
    private void updateProgressTimers() {
        for (ProgressUpdater enumerable : updatersByInterval.values()) {
            if (isActive() && !enumerable.isStarted()) {
                enumerable.start();
            } else if (!isActive() && enumerable.isStarted()) {
                enumerable.stop();
            }
            if (enumerable.isStarted()) {
                if (isBuffering() || isPaused() || hasQueue()) {
                    notifyProgress(enumerable.listeners);
                }
            }
        }
    }

    /**
     * Sends a seek to positionMs with the given resume state and custom data. An IOException or
     * ChannelException completes the request with code 2100; otherwise the result arrives through
     * the request's channel callback.
     */
    public PendingResult<MediaResult> seek(final long positionMs, final int resumeState, final JSONObject customData) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                // Sending under the lock keeps this command from overlapping a status read or
                // another command.
                synchronized (lock) {
                    try {
                        channel.seek(callback, positionMs, resumeState, customData);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    /**
     * Rejects a null array before any request is built; an empty array is passed through
     * unchanged.
     */
    public PendingResult<MediaResult> setActiveTrackIds(final long[] trackIds) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        if (trackIds == null) {
            throw new IllegalArgumentException("trackIds cannot be null");
        }
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.setActiveTrackIds(callback, trackIds);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The device and namespace are ignored, and only the message payload is handed to the
        // channel.
        channel.onMessageReceived(message);
    }

    /**
     * Null is ignored. Adding the same listener twice stores it twice, so it is notified twice.
     */
    public void addListener(MediaListener mediaListener) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        if (mediaListener != null) {
            mListeners.add(mediaListener);
        }
    }

    /**
     * Removes the callback from its updater. If that leaves the updater empty, the updater is
     * dropped from the interval map and its task stopped, so a later callback at that interval
     * gets a new updater. Unknown callbacks are ignored.
     */
    public void removeProgressCallback(ProgressCallback progressCallback) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        ProgressUpdater updater = progressUpdaters.remove(progressCallback);
        if (updater != null) {
            updater.removeCallback(progressCallback);
            if (!updater.hasCallbacks()) {
                updatersByInterval.remove(updater.getInterval());
                updater.stop();
            }
        }
    }

    /**
     * Registers a callback for progress every progressInterval ms, reusing the updater already
     * serving that interval, and returns false for null or an already registered callback.
     * Example: A and B at 1000 share one updater, while C at 500 gets a second one. The updater
     * starts now only if playback is active; otherwise updateProgressTimers starts it later.
     */
    public boolean addProgressCallback(ProgressCallback progressCallback, long progressInterval) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        boolean registered = false;
        if (progressCallback != null && !progressUpdaters.containsKey(progressCallback)) {
            ProgressUpdater updater = updatersByInterval.get(progressInterval);
            if (updater == null) {
                updater = new ProgressUpdater(progressInterval);
                updatersByInterval.put(progressInterval, updater);
            }
            updater.addCallback(progressCallback);
            progressUpdaters.put(progressCallback, updater);
            if (isActive()) {
                // start clears any pending tick first, so adding a callback to a running updater
                // restarts its countdown instead of doubling the ticks.
                updater.start();
            }
            registered = true;
        }
        return registered;
    }

    public void removeListener(MediaListener mediaListener) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        if (mediaListener != null) {
            mListeners.remove(mediaListener);
        }
    }

    /**
     * Returns the status's fK() code, or 1 when there is no status.
     */
    public int getPlayerState() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            MediaStatus info = getMediaStatus();
            return info != null ? info.fK() : 1;
        }
    }

    /**
     * Returns 0 when there is no status.
     */
    public int getIdleReason() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            MediaStatus mediaStatus = getMediaStatus();
            return mediaStatus != null ? mediaStatus.fL() : 0;
        }
    }

    public MediaInfo getMediaInfo() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            return channel.getMediaInfo();
        }
    }

    /**
     * Reads fW() from the current status, and returns false when there is no status.
     */
    public boolean isLive() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus status = getMediaStatus();
        return status != null && status.fW();
    }

    public long getStreamPosition() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            return channel.getStreamPosition();
        }
    }

    public long getApproximateStreamPosition() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            return channel.getApproximateStreamPosition();
        }
    }

    public MediaStatus getMediaStatus() {
        synchronized (lock) {
            Preconditions2.checkMainThread("Must be called from the main thread.");
            return channel.getMediaStatus();
        }
    }

    public String getNamespace() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        return channel.getNamespace();
    }

    /**
     * Swaps the client only when it differs. Dropping an old client resets the channel and passes
     * a null message callback for this namespace on that client. It also cuts off the sender,
     * clears every pending handler message including progress ticks, and stops all updaters, which
     * stay registered. A new non-null client goes to the sender, but inbound messages still need
     * attachChannel.
     */
    public void setApiClient(ApiClient apiClient) throws IOException {
        if (this.apiClient != apiClient) {
            if (this.apiClient != null) {
                channel.reset();
                sessionManager.setMessageReceivedCallbacks(this.apiClient, getNamespace(), null);
                sender.setClient(null);
                mHandler.removeCallbacksAndMessages(null);
                for (ProgressUpdater updater : updatersByInterval.values()) {
                    updater.stop();
                }
            }
            this.apiClient = apiClient;
            if (this.apiClient != null) {
                sender.setClient(this.apiClient);
            }
        }
    }

    /**
     * Registers this object as the receiver for the channel's namespace on the current client. It
     * does nothing without a client, so call it after setApiClient.
     */
    public void attachChannel() throws IOException {
        if (apiClient != null) {
            sessionManager.setMessageReceivedCallbacks(apiClient, getNamespace(), this);
        }
    }

    public PendingResult<MediaResult> pause() {
        return pause(null);
    }

    public PendingResult<MediaResult> play() {
        return play(null);
    }

    /**
     * Sends a stop through the channel; an IOException completes the request with code 2100.
     */
    public PendingResult<MediaResult> stop2() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.stop(callback);
                    } catch (IOException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    public boolean isLiveStream() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaInfo mediaInfo = getMediaInfo();
        // Returns false when there is no media info.
        return mediaInfo != null && mediaInfo.getStreamType() == 2;
    }

    public boolean isBuffering() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus mediaStatus = getMediaStatus();
        // True when the player state code is 4; false with no status.
        return mediaStatus != null && mediaStatus.fK() == 4;
    }

    public boolean hasQueue() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus info = getMediaStatus();
        // True when the status's fS() value is nonzero.
        return info != null && info.fS() != 0;
    }

    public MediaQueueItem getCurrentQueueItem() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus info = getMediaStatus();
        // Looks up the item with the status's own fS() value, and returns null when there is no
        // status.
        return info == null ? null : info.am(info.fS());
    }

    /**
     * Pauses when the state code is 4 or 2 and plays otherwise. With no status the state falls
     * back to 1, so play is sent. The pending result is not returned.
     */
    public void togglePlayback() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        int playerState = getPlayerState();
        if (playerState != 4 && playerState != 2) {
            play();
        } else {
            pause();
        }
    }

    /**
     * Being buffering, playing, paused or queued counts as active, and this decides whether the
     * progress updaters run.
     */
    public boolean isActive() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        return isBuffering() || isPlaying() || isPaused() || hasQueue();
    }

    public boolean isPaused() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus mediaStatus = getMediaStatus();
        // Paused when the state code is 3, or for a live stream when the idle reason is 2.
        return mediaStatus != null && (mediaStatus.fK() == 3 || (isLiveStream() && getIdleReason() == 2));
    }

    public boolean isPlaying() {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        MediaStatus mediaStatus = getMediaStatus();
        return mediaStatus != null && mediaStatus.fK() == 2;
    }

    public PendingResult<MediaResult> pause(final JSONObject customData) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.pause(callback, customData);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    public PendingResult<MediaResult> play(final JSONObject customData) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.play(callback, customData);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    /**
     * Same as queueNext except that it passes -1 where queueNext passes 1.
     */
    public PendingResult<MediaResult> queuePrev(final JSONObject customData) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.queueUpdate(callback, 0, -1L, null, -1, null, customData);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    public PendingResult<MediaResult> queueNext(final JSONObject customData) {
        Preconditions2.checkMainThread("Must be called from the main thread.");
        checkConnected();
        return runRequest(new PendingMediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    try {
                        channel.queueUpdate(callback, 0, -1L, null, 1, null, customData);
                    } catch (IOException | ChannelException e) {
                        setResult((MediaResult) errorResult(new Status(2100)));
                    }
                }
            }
        });
    }

    /**
     * Seeks with resume state 0 and no custom data.
     */
    public PendingResult<MediaResult> seekTo(long position) {
        return seek(position, 0, null);
    }

    public interface MediaResult extends Result {
    }

    /**
     * Supplies the ad state and ad breaks that applyStatusMetadata writes into the status and
     * media info.
     */
    public interface MediaStatusProcessor {
        boolean isAdPlaying(MediaStatus status);

        List<AdBreakInfo> getAdBreaks(MediaStatus status);
    }

    public interface ProgressCallback {
        /**
         * notifyProgress passes the approximate position first and the exact one second, or 0 when
         * nothing plays.
         */
        void onProgress(long estimated, long actual);
    }

    public interface MediaListener {
        void onSessionStarted();

        void onSessionResumed();

        void onSessionSuspended();

        void onQueueChanged();

        void onMetadataChanged();

        /**
         * Called by MessageSender just before each outgoing message.
         */
        void onRequestSending();

    }

    /**
     * A queued media command. Each subclass overrides execute to send on the channel with the
     * shared callback, and that callback completes the request when the channel answers.
     */
    abstract static class PendingMediaRequest extends StatusResultCallback {

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onRequestComplete(long errorCode, int statusCode, Object extraData) {
                // Wraps statusCode in a Status and keeps extraData only when it is a JSONObject.
                JSONObject castExtraData = extraData instanceof JSONObject ? (JSONObject) extraData : null;
                PendingMediaRequest.this.setResult(new MediaResultImpl(new Status(statusCode), castExtraData));
            }

            @Override
            public void onRequestReplaced(long requestId) {
                // When a newer request replaces this one, it completes with code 2103.
                PendingMediaRequest.this.setResult((MediaResult) PendingMediaRequest.this.errorResult(new Status(2103)));
            }
        };

        PendingMediaRequest(ApiClient client) {
            super(client);
        }

        @Override
        protected void onExecute(Api.AnyClient apiClient) {
            // The client that the queue hands over is cast to CastClient, so it must be one.
            execute((CastClient) apiClient);
        }

        protected void execute(CastClient client) {

        }

        /**
         * Builds a MediaResult that carries only the given status; used for failure paths.
         */
        public Result errorResult(Status status) {
            return this.resultFor(status);
        }

        public CastMediaController.MediaResult resultFor(final Status status) {
            return new MediaResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        @Override
        public void deliverResult(Object result) {
            // Casts the result to MediaResult, so only MediaResult values may be delivered here.
            super.setResult((MediaResult) result);
        }
    }

    static final class MediaResultImpl implements MediaResult {

        private final Status status;
        private final JSONObject data;

        MediaResultImpl(Status status, JSONObject data) {
            this.status = status;
            this.data = data;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /**
     * A repeating tick on the main looper that serves every callback registered for one interval;
     * started records whether a tick is scheduled.
     */
    class ProgressUpdater {
        private final long intervalMs;
        private final Runnable task;
        private final Set<ProgressCallback> listeners = new HashSet<>();
        private boolean started;

        public ProgressUpdater(long intervalMs) {
            this.intervalMs = intervalMs;
            // The TimerTask is used only as a Runnable for the handler. Each run notifies and then
            // reposts itself, so ticks continue until stop removes it or the handler is cleared.
            this.task = new TimerTask() {
                @Override
                public void run() {
                    notifyProgress(ProgressUpdater.this.listeners);
                    mHandler.postDelayed(this, ProgressUpdater.this.intervalMs);
                }
            };
        }

        public void addCallback(ProgressCallback callback) {
            listeners.add(callback);
        }

        public void removeCallback(ProgressCallback callback) {
            listeners.remove(callback);
        }

        public long getInterval() {
            return intervalMs;
        }

        public boolean hasCallbacks() {
            return !listeners.isEmpty();
        }

        public boolean isStarted() {
            return started;
        }

        /**
         * Clears any pending tick before posting, so calling start twice never leaves two chains
         * running.
         */
        public void start() {
            mHandler.removeCallbacks(task);
            started = true;
            mHandler.postDelayed(task, intervalMs);
        }

        public void stop() {
            mHandler.removeCallbacks(task);
            started = false;
        }
    }

    /**
     * The channel's transport, which forwards messages to the session manager on the current
     * client and hands out request ids.
     */
    class MessageSender implements MessageChannel {
        private ApiClient client;
        private long requestCounter = 0;

        public MessageSender() {

        }

        @Override
        public void sendMessage(String namespace, String message, long requestId, String sessionId) throws IOException {
            // Thrown while no client is set, for example after setApiClient(null), so the channel
            // sees a failed send.
            if (client == null) {
                throw new IOException("No GoogleApiClient available");
            }
            for (MediaListener listener : mListeners) {
                listener.onRequestSending();
            }
            // The result callback keeps the request id, so a failed send can be matched to the
            // channel's pending request.
            sessionManager.sendMessage(client, namespace, message).setResultCallback(new SendResultCallback(requestId));
        }

        public void setClient(ApiClient client) {
            this.client = client;
        }

        @Override
        public long nextRequestId() {
            // Ids start at 1 and rise by one on each call; changing the client does not reset the
            // counter.
            return ++requestCounter;
        }

        final class SendResultCallback implements ResultCallback {
            private final long requestId;

            SendResultCallback(long requestId) {
                this.requestId = requestId;
            }

            @Override
            public void onResult(@NonNull Result result) {
                handleStatus((Status) result);
            }

            public void handleStatus(@NonNull Status result) {
                // When iB() is false, the channel fails the matching request with the result's
                // status code; otherwise the reply arrives through the channel.
                if (!result.iB()) {
                    channel.failRequest(requestId, result.getStatusCode());
                }
            }
        }
    }
}
