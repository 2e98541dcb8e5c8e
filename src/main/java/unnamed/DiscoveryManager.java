/*
 * Holds the single factory that CastManager.startDlnaDiscovery uses to create a UpnpHelper. The
 * implementation installs itself once through setInstance, which throws on a second call. When
 * nothing is registered, getInstance first loads UpnpHelper's class and may still return null.
 */
package unnamed;

import android.content.Context;

public abstract class DiscoveryManager {
    private static volatile DiscoveryManager instance;

    protected abstract UpnpHelper createDiscovery(Context context);

    public static DiscoveryManager getInstance() {
        if (instance == null) {
            // Initializing the implementation class lets it register its instance
            try {
                Class.forName(UpnpHelper.class.getName(), true, UpnpHelper.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
        }
        return instance;
    }

    public static void setInstance(DiscoveryManager manager) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = manager;
    }
}
