// Stand-in for the vendor cast SDK's remote display API: the simulated receivers have no remote
// display, so a start completes at once with status 2201 (not supported).
package unnamed;

import com.ralnedex.android.gms.common.api.Status;

public class StartRemoteDisplayApiImpl implements StartRemoteDisplayApi {
    private final Api<?> api;

    public StartRemoteDisplayApiImpl(Api<?> api) {
        this.api = api;
    }

    @Override
    public PendingResult<CastRemoteDisplay.CastRemoteDisplayResult> startRemoteDisplay(ApiClient apiClient) {
        final Status status = new Status(2201, "remote display not supported", null);
        return new PendingResult<CastRemoteDisplay.CastRemoteDisplayResult>() {
            @Override
            public void setResultCallback(ResultCallback<? super CastRemoteDisplay.CastRemoteDisplayResult> callback) {
                callback.onResult(new CastRemoteDisplay.CastRemoteDisplayResult() {
                    @Override
                    public Status getStatus() {
                        return status;
                    }
                });
            }
        };
    }
}
