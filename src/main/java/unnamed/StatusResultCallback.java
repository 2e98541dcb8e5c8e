package unnamed;

import com.ralnedex.android.gms.common.api.Status;

/**
 * Result callback that can complete with a failed {@link Result} built from a
 * status code.
 */
public abstract class StatusResultCallback<R extends Result> extends ApiCalls.ResultCallbacks {

    public StatusResultCallback(ApiClient apiClient) {
        super(CastApi.api, apiClient);
    }

    /** Builds a failed result from the status code and sets it. */
    public void setErrorStatus(int statusCode) {
        // The cast to R is unchecked, so a wrong result type only fails where R is used.
        this.setResult((R) this.createFailedResult(new Status(statusCode)));
    }

    @Override
    public void onResult(Object status) {
        // The cast is unchecked; the object is passed straight to setResult().
        super.setResult((R) (Result) status);
    }

    /**
     * Builds a failed result from the status code and message and sets it.
     */
    public void setErrorStatusWithMessage(int statusCode, String message) {
        // The third Status argument is null.
        this.setResult((R) this.createFailedResult(new Status(statusCode, message, null)));
    }
}
