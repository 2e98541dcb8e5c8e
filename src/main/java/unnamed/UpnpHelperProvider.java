/*
 * DiscoveryManager implementation that hands out the shared UpnpHelper, creating it on first use
 * with the given context.
 */
package unnamed;

import android.content.Context;

final class UpnpHelperProvider extends DiscoveryManager {

    @Override
    protected UpnpHelper createDiscovery(Context context) {
        return UpnpHelper.getInstance(context);
    }
}
