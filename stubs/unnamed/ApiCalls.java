// Stand-in for the vendor SDK's base of enqueued API calls: runs against the connected client
// and holds the result until a callback takes it.
package unnamed;

import android.os.RemoteException;

import com.ralnedex.android.gms.common.api.Status;

public final class ApiCalls {
    private ApiCalls() {
    }

    public abstract static class ResultCallbacks<R extends Result> implements PendingResult<R> {
        private final Api<?> api;
        private final ApiClient apiClient;
        private R result;
        private ResultCallback<? super R> callback;

        protected ResultCallbacks(Api<?> api, ApiClient apiClient) {
            this.api = api;
            this.apiClient = apiClient;
        }

        protected abstract void execute(CastClient client) throws RemoteException;

        /** The result of a failed call; by default the status itself. */
        public Result createFailedResult(Status status) {
            return status;
        }

        /** Runs the call on the client; a failing service call completes it with status 8. */
        @SuppressWarnings("unchecked")
        final void run(CastClient client) {
            try {
                onExecute(client);
            } catch (RemoteException e) {
                setResult((R) createFailedResult(new Status(8, e.getMessage(), null)));
            }
        }

        /** Runs the call on the API's client; by default on the cast client. */
        protected void onExecute(Api.AnyClient client) throws RemoteException {
            execute((CastClient) client);
        }

        /** Takes a result delivered by the client. */
        @SuppressWarnings("unchecked")
        public void deliverResult(Object result) {
            setResult((R) result);
        }

        final Api<?> getApi() {
            return api;
        }

        public final ApiClient getApiClient() {
            return apiClient;
        }

        @SuppressWarnings("unchecked")
        public void onResult(Object result) {
            setResult((R) result);
        }

        public void setResult(R result) {
            ResultCallback<? super R> target;
            synchronized (this) {
                if (this.result != null) {
                    return;
                }
                this.result = result;
                target = callback;
                callback = null;
            }
            if (target != null) {
                target.onResult(result);
            }
        }

        public synchronized boolean isReady() {
            return result != null;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            R ready;
            synchronized (this) {
                ready = result;
                if (ready == null) {
                    this.callback = callback;
                }
            }
            if (ready != null && callback != null) {
                callback.onResult(ready);
            }
        }
    }
}
