// Stand-in for the vendor cast SDK's channel under a text message channel (sends on a namespace, gives request ids).
package unnamed;

import java.io.IOException;

public interface CastChannel {
    void sendMessage(String namespace, String message, long requestId, String destinationId) throws IOException;

    /** A fresh request id, taken from the time. */
    long getCurrentTime();
}
