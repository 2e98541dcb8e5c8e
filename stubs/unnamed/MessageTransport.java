// Stand-in for the vendor cast SDK's message sink a media channel writes its requests to.
package unnamed;

import java.io.IOException;

public interface MessageTransport {
    void send(String namespace, String message, long requestId, String destinationId) throws IOException;

    long nextRequestId();
}
