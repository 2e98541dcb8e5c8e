package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Base class for a channel that sends text messages in a namespace.
 */
public abstract class TextMessageChannel {

    protected final Logger2 logger;
    private final String namespace;
    private CastChannel channel;

    protected TextMessageChannel(String namespace, String loggerTag, String debugTag) {
        // An empty namespace is rejected at construction.
        Preconditions2.checkNotEmpty(namespace);
        this.namespace = namespace;
        this.logger = new Logger2(loggerTag);
        // debugTag replaces loggerTag only when it is non-empty.
        this.setDebugTag(debugTag);

    }

    /**
     * Sends a text message to the receiving device.
     *
     * @param message The message to post to the receiving device.
     * @param requestId The id of the request.
     * @param destinationId The destination receiver or sender of the message.
     */
    protected final void sendTextMessage(String message, long requestId, String destinationId) throws IOException {
        this.logger.log("Sending text message: %s to: %s", message, destinationId);
        // This needs a channel. Before setChannel() or after setChannel(null), it throws
        // NullPointerException.
        this.channel.sendMessage(this.namespace, message, requestId, destinationId);
    }

    /**
     * Sets the current channel for the text message channel.
     */
    public final void setChannel(CastChannel channel) {
        // The channel is replaced without notice to the old one.
        this.channel = channel;
        if (this.channel == null) {
            // Only clearing the channel calls onDetach(); PollingTask uses this to stop polling.
            this.onDetach();
        }

    }

    /**
     * Called when a request has failed. Does nothing by default.
     *
     * @param requestId The request for which there was an error.
     * @param statusCode The status code of the error.
     */
    public void onSendError(long requestId, int statusCode) {
    }

    /**
     * Sets the logger tag if it is not empty.
     */
    public void setDebugTag(String debugTag) {
        if (!TextUtils.isEmpty(debugTag)) {
            this.logger.setTag(debugTag);
        }
    }

    /**
     * Receives a message for this channel. Does nothing by default.
     *
     * @param message The message.
     */
    public void onMessage(@NonNull String message) {
    }

    /**
     * Returns the namespace associated with this channel.
     */
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * Called when the channel has been cleared. Does nothing by default.
     */
    public void onDetach() {
    }

    protected final long getCurrentTime() {
        // Like sendTextMessage(), this throws NullPointerException while no channel is set.
        return this.channel.getCurrentTime();
    }

}
