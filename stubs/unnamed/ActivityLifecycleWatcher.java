// Stand-in for the Fabric SDK's activity lifecycle manager (ActivityLifecycleManager): registers nothing.
package unnamed;

import android.app.Activity;

public class ActivityLifecycleWatcher {
    public boolean addListener(Listener listener) {
        return false;
    }

    public abstract static class Listener {
        public void onActivityStarted(Activity activity) {
        }
    }
}
