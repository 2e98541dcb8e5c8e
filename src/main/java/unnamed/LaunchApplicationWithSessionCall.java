/*
 * Queued call that asks the connected CastClient to launch applicationId with sessionId and the
 * zzf options, in that argument order. It passes itself as the receiver of the outcome and turns
 * an IllegalStateException into status 2001.
 */
package unnamed;

import android.os.RemoteException;

import com.ralnedex.android.gms.cast.zzf;

class LaunchApplicationWithSessionCall extends CastApi.CastResultCallback {
    final String applicationId;
    final zzf options;
    final String sessionId;

    LaunchApplicationWithSessionCall(CastApi.CastSessionApi.DefaultCastSessionApi api, ApiClient apiClient, String applicationId, String sessionId, zzf options) {
        super(apiClient);
        this.applicationId = applicationId;
        this.sessionId = sessionId;
        this.options = options;
    }

    @Override
    public void execute(CastClient client) throws RemoteException {
        try {
            client.launchApplication(applicationId, sessionId, options, this);
        } catch (IllegalStateException e) {
            setErrorStatus(2001);
        }
    }
}
