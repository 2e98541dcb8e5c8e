// Stand-in for the vendor cast SDK's message sink a media channel writes its requests to (older name of MessageTransport).
package unnamed;

import java.io.IOException;

public interface MessageChannel {
    void sendMessage(String namespace, String message, long requestId, String sessionId) throws IOException;

    long nextRequestId();
}
