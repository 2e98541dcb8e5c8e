/*
 * Queued call behind launchApplicationLegacy. It asks the connected CastClient to launch
 * applicationId with launchOptions, passes itself as the receiver of the outcome, and turns an
 * IllegalStateException into status 2001.
 */
package unnamed;

import android.os.RemoteException;

import com.ralnedex.android.gms.cast.LaunchOptions;

class LaunchApplicationCall extends CastApi.CastResultCallback {
    final String applicationId;
    final LaunchOptions launchOptions;

    LaunchApplicationCall(CastApi.CastSessionApi.DefaultCastSessionApi api, ApiClient apiClient, String applicationId, LaunchOptions launchOptions) {
        super(apiClient);
        this.applicationId = applicationId;
        this.launchOptions = launchOptions;
    }

    @Override
    public void execute(CastClient client) throws RemoteException {
        try {
            client.launchApplication(applicationId, launchOptions, this);
        } catch (IllegalStateException e) {
            setErrorStatus(2001);
        }
    }
}
