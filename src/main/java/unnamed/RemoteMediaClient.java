/*
 * Controls media on a cast session. Each command (load, play, pause, stop, setVolume, seek) is
 * enqueued as a MediaRequest on the caller's ApiClient. When it runs, it lends that ApiClient to
 * the shared MessageSender, asks MediaChannel to send the command, then clears the client again.
 * MessageSender sends through CastApi.castSessionApi.sendMessage and reports failed sends back to
 * the channel by request id. Each request hands its ResponseCallback to the channel, and
 * onResponse or onTimeout completes its PendingResult. Incoming messages are passed to the
 * channel, channel events go to whichever listeners are set, and one lock serializes commands and
 * state reads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaStatus;
import com.ralnedex.android.gms.common.api.Status;

import java.io.IOException;

import org.json.JSONObject;

@SuppressLint({"MissingRemoteException"})
public class RemoteMediaClient implements CastApi.CastMessageListener {
    public static final String NAMESPACE = MediaChannel.NAMESPACE;
    private final MessageSender messageSender;
    private PlaybackListener playbackListener;
    private QueueStatusListener queueListener;
    private MetadataListener metadataListener;
    private MediaStatusListener statusListener;
    private final MediaChannel channel;
    // Guards every channel call and the ApiClient held by messageSender during a command. Without
    // it, two commands running at once could replace each other's client mid-send.
    private final Object lock = new Object();

    abstract static class MediaRequest extends StatusResultCallback<MediaChannelResult> {
        /**
         * The channel calls back into this. A timeout completes the request as a failure with
         * status 2103. A response completes it with the reply's status code.
         */
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onTimeout(long requestId) {
                setResult((MediaChannelResult) createFailedResult(new Status(2103)));
            }

            @Override
            public void onResponse(long requestId, int statusCode, Object response) {
                // Custom data is kept only when the reply is a JSONObject; any other response type
                // gives null.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                setResult(new MediaChannelResultImpl(new Status(statusCode), json));
            }
        };

        MediaRequest(ApiClient apiClient) {
            super(apiClient);
        }

        @Override
        protected void execute(CastClient client) {
        }

        public MediaChannelResult newMediaResult(final Status status) {
            // A result that carries only the status. createFailedResult routes here, so the
            // framework's failure path and the local 2100 failures below both return a
            // MediaChannelResult.
            return new MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        public Result createFailedResult(Status status) {
            return newMediaResult(status);
        }
    }

    public interface MediaChannelResult extends Result {
    }

    static final class MediaChannelResultImpl implements MediaChannelResult {
        private final JSONObject customData;
        private final Status status;

        MediaChannelResultImpl(Status status, JSONObject customData) {
            this.status = status;
            this.customData = customData;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }
    }

    public interface MediaStatusListener {
        void onSendingRemoteMediaRequest();
    }

    public interface MetadataListener {
        void onMetadataUpdated();
    }

    public interface PlaybackListener {
        void onQueueUpdated();
    }

    public interface QueueStatusListener {
        void onStatusUpdated();
    }

    // Transport the channel sends through. apiClient is non-null only while a command's execute
    // holds the lock, and it is cleared in each command's finally block.
    class MessageSender implements MessageTransport {
        private ApiClient apiClient;
        private long requestId = 0L;

        final class StatusCallback implements ResultCallback {
            /**
             * Remembers which request this send belongs to, so a failed send can be matched to
             * that request's ResponseCallback.
             */
            private final long requestId;

            StatusCallback(long requestId) {
                this.requestId = requestId;
            }

            @Override
            public void onResult(@NonNull Result result) {
                handleStatus((Status) result);
            }

            public void handleStatus(@NonNull Status status) {
                // When status.iB() is false, the channel is told which request failed and given
                // the status code.
                if (!status.iB()) {
                    channel.reportFailure(this.requestId, status.getStatusCode());
                }
            }
        }

        public MessageSender() {
        }

        public void setApiClient(ApiClient apiClient) {
            this.apiClient = apiClient;
        }

        @Override
        public void send(String namespace, String message, long requestId, String destinationId) throws IOException {
            // Outside a command's execute window no client is set, so any send the channel makes
            // then fails with IOException.
            if (apiClient == null) {
                throw new IOException("No GoogleApiClient available");
            }
            // The send is asynchronous. Its outcome is checked later by StatusCallback, not by
            // this method.
            CastApi.castSessionApi.sendMessage(apiClient, namespace, message).setResultCallback(new StatusCallback(requestId));
        }

        @Override
        public long nextRequestId() {
            // Pre-increments, so the first id is 1 and the ids go 1, 2, 3 for the life of this
            // sender.
            long j = requestId + 1;
            requestId = j;
            return j;
        }
    }

    public RemoteMediaClient() {
        this(new MediaChannel(null));
    }

    RemoteMediaClient(MediaChannel channel) {
        this.channel = channel;
        // Events are forwarded to the private handlers below; onChannelClosed is ignored.
        this.channel.addListener(new MediaChannel.MediaChannelListener() {
            @Override
            public void onQueueUpdated() {
                RemoteMediaClient.this.onQueueUpdated();
            }

            @Override
            public void onMetadataUpdated() {
                RemoteMediaClient.this.onMetadataUpdated();
            }

            @Override
            public void onStatusUpdated() {
                RemoteMediaClient.this.onStatusUpdated();
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                RemoteMediaClient.this.onSendingRemoteMediaRequest();
            }

            @Override
            public void onChannelClosed() {
            }
        });
        messageSender = new MessageSender();
        // From here on the channel sends every outgoing message through messageSender.
        this.channel.setMessageTransport(messageSender);
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The incoming message text is handed to the channel; castDevice and namespace are not
        // checked here.
        channel.sendMessage(message);
    }

    // Each channel event goes to one listener field, paired as the code has them. Queue updates go
    // to playbackListener, metadata updates to metadataListener, status updates to queueListener,
    // and outgoing requests to statusListener. A null listener is skipped.
    private void onQueueUpdated() {
        if (playbackListener != null) {
            playbackListener.onQueueUpdated();
        }
    }

    private void onMetadataUpdated() {
        if (metadataListener != null) {
            metadataListener.onMetadataUpdated();
        }
    }

    private void onStatusUpdated() {
        if (queueListener != null) {
            queueListener.onStatusUpdated();
        }
    }

    private void onSendingRemoteMediaRequest() {
        if (statusListener != null) {
            statusListener.onSendingRemoteMediaRequest();
        }
    }

    public long getApproximateStreamPosition() {
        long approximateStreamPosition;
        // Read under the lock so the value is not taken while a command is changing channel state.
        synchronized (lock) {
            approximateStreamPosition = channel.getApproximateStreamPosition();
        }
        return approximateStreamPosition;
    }

    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo;
        synchronized (lock) {
            mediaInfo = channel.getMediaInfo();
        }
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        MediaStatus mediaStatus;
        synchronized (lock) {
            mediaStatus = channel.getMediaStatus();
        }
        return mediaStatus;
    }

    public String getNamespace() {
        return channel.getNamespace();
    }

    public PendingResult<MediaChannelResult> load(ApiClient apiClient, MediaInfo mediaInfo, boolean z) {
        // Loads with play position 0, no active track ids and no custom data; z is the autoplay
        // flag.
        return loadWithPosition(apiClient, mediaInfo, z, 0L, null, null);
    }

    public PendingResult<MediaChannelResult> loadWithPosition(ApiClient apiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        return loadWithPosition(apiClient, mediaInfo, autoplay, playPosition, null, null);
    }

    public PendingResult<MediaChannelResult> loadWithOptions(ApiClient apiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition, JSONObject customData) {
        return loadWithPosition(apiClient, mediaInfo, autoplay, playPosition, null, customData);
    }

    public PendingResult<MediaChannelResult> loadWithPosition(final ApiClient apiClient, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition, final long[] activeTrackIds, final JSONObject customData) {
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    // The client is set before the channel call and cleared in finally. That way a
                    // call that throws leaves no client behind for later sends.
                    messageSender.setApiClient(apiClient);
                    try {
                        channel.load(callback, mediaInfo, autoplay, playPosition, activeTrackIds, customData);
                    } catch (IOException e) {
                        // A failed send completes the request at once with status 2100 instead of
                        // waiting for a reply or timeout.
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }

    public PendingResult<MediaChannelResult> play(ApiClient apiClient) {
        return play(apiClient, null);
    }

    public PendingResult<MediaChannelResult> play(final ApiClient apiClient, final JSONObject customData) {
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    messageSender.setApiClient(apiClient);
                    try {
                        // Both IOException and a disconnected channel complete the request with
                        // status 2100.
                        channel.play(callback, customData);
                    } catch (IOException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (MediaChannel.ChannelNotConnectedException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }

    public PendingResult<MediaChannelResult> pause(ApiClient apiClient) {
        return pause(apiClient, null);
    }

    public PendingResult<MediaChannelResult> pause(final ApiClient apiClient, final JSONObject customData) {
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    messageSender.setApiClient(apiClient);
                    try {
                        channel.pause(callback, customData);
                    } catch (IOException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (MediaChannel.ChannelNotConnectedException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }

    public PendingResult<MediaChannelResult> stop(ApiClient apiClient) {
        return stop(apiClient, null);
    }

    public PendingResult<MediaChannelResult> stop(final ApiClient apiClient, final JSONObject customData) {
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    messageSender.setApiClient(apiClient);
                    try {
                        channel.stop(callback, customData);
                    } catch (IOException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (MediaChannel.ChannelNotConnectedException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }

    public PendingResult<MediaChannelResult> setVolume(ApiClient apiClient, double volume) {
        return setVolume(apiClient, volume, null);
    }

    public PendingResult<MediaChannelResult> setVolume(final ApiClient apiClient, final double volume, final JSONObject customData) {
        // Checked before enqueuing, so the caller gets the exception at once. For example, 0.0/0.0
        // is NaN and throws here. Finite values go through, and an IllegalArgumentException the
        // channel raises later becomes status 2100.
        if (Double.isInfinite(volume) || Double.isNaN(volume)) {
            throw new IllegalArgumentException(new StringBuilder(41).append("Volume cannot be ").append(volume).toString());
        }
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    messageSender.setApiClient(apiClient);
                    try {
                        channel.setVolume(callback, volume, customData);
                    } catch (IllegalArgumentException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (IOException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (MediaChannel.ChannelNotConnectedException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }

    public PendingResult<MediaChannelResult> seek(ApiClient apiClient, long playPosition) {
        // Seeks with resumeState 0 and no custom data.
        return seekWithResume(apiClient, playPosition, 0, null);
    }

    public PendingResult<MediaChannelResult> seekWithResume(final ApiClient apiClient, final long playPosition, final int resumeState, final JSONObject customData) {
        return apiClient.enqueue(new MediaRequest(apiClient) {
            @Override
            protected void execute(CastClient client) {
                synchronized (lock) {
                    messageSender.setApiClient(apiClient);
                    try {
                        // As in the other commands, every local failure completes the request with
                        // status 2100, and success waits on the ResponseCallback.
                        channel.seek(callback, playPosition, resumeState, customData);
                    } catch (IOException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } catch (MediaChannel.ChannelNotConnectedException e) {
                        setResult((MediaChannelResult) createFailedResult(new Status(2100)));
                    } finally {
                        messageSender.setApiClient(null);
                    }
                }
            }
        });
    }
}
