// Stand-in for the vendor cast SDK's internal base of Cast API calls whose result is a bare Status.
package unnamed;

import com.ralnedex.android.gms.common.api.Status;

public abstract class CastOperation extends StatusResultCallback<Status> {
    public CastOperation(ApiClient apiClient) {
        super(apiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        return status;
    }
}
