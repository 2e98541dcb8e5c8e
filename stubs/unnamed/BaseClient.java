// Stand-in for the vendor SDK's base service client: only the connection progress callback type is used.
package unnamed;

import android.os.Bundle;

public final class BaseClient {
    private BaseClient() {
    }

    public interface ConnectionProgressReportCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionFailed(int errorCode);
    }
}
