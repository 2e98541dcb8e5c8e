// Stand-in for the vendor analytics SDK's client id store: one random client id per process.
package unnamed;

import java.util.UUID;

public class ClientIdProvider {
    private final String clientId = UUID.randomUUID().toString();

    public String getClientId() {
        return clientId;
    }
}
