/*
 * Connects the Cast client to the API-client framework and offers session operations on it. When
 * an ApiClient connects under Cast.API, clientBuilder turns the CastOptions2 it was given into a
 * CastClient. castSessionApi then uses that client in one of two ways. Some calls enqueue a
 * CastOperation on the ApiClient; it runs against the connected CastClient and reports local
 * failures through setErrorStatus. Other calls fetch the client by CastClientKeys.CLIENT_KEY and
 * call it at once, turning RemoteException into IOException. CastResultCallback builds empty
 * session results, so a failure status can still be delivered as a CastSessionResult.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralnedex.android.gms.cast.ApplicationMetadata;
import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.LaunchOptions;
import com.ralnedex.android.gms.common.api.Status;

import java.io.IOException;

public final class CastApi {

    /**
     * Called by the framework with the options attached to Cast.API. Device, flags, listener and
     * extras all come from options, so the client cannot be built without them.
     */
    static final Api.ClientBuilder<CastClient, CastOptions2> clientBuilder = new Api.ClientBuilder<CastClient, CastOptions2>() {
        @Override
        public CastClient buildClient(Context context, Looper looper, ClientSettings clientSettings, CastOptions2 options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
            // options must be set, because the next line reads four of its fields directly.
            Preconditions2.checkNotNull(options, "Setting the API options is required.");
            return new CastClient(context, looper, clientSettings, options.castDevice, options.flags, options.castListener, options.extras, connectionCallbacks, onConnectionFailedListener);
        }
    };

    /**
     * Registers clientBuilder under CLIENT_KEY. The synchronous session methods below pass the
     * same key to getClient, and that shared key is what ties them to the client built here.
     */
    public static final Api<CastOptions2> api = new Api<>("Cast.API", CastApi.clientBuilder, CastClientKeys.CLIENT_KEY);

    public interface CastSessionApi {

        void stopApplication(ApiClient apiClient, String sessionId) throws IOException;
        PendingResult joinApplication(ApiClient apiClient);
        PendingResult joinApplicationWithSession(ApiClient apiClient, String sessionId);
        PendingResult<CastSessionResult> joinApplicationWithId(ApiClient apiClient, String applicationId, String sessionId);
        PendingResult sendMessage(ApiClient apiClient, String namespace, String message);

        @Deprecated
        PendingResult<CastSessionResult> launchApplicationLegacy(ApiClient apiClient, String applicationId, boolean relaunchIfRunning);

        void setMessageReceivedCallbacks(ApiClient apiClient, String namespace, CastMessageListener onMessageReceivedListener) throws IOException;
        void setMute(ApiClient apiClient, boolean mute) throws IOException;
        boolean isMute(ApiClient apiClient);

        final class DefaultCastSessionApi implements CastSessionApi {

            @Override
            public PendingResult joinApplication(ApiClient apiClient) {
                // The operation only runs once the ApiClient executes it, and the caller waits on
                // the returned PendingResult. An IllegalStateException from the client becomes
                // status 2001 on this operation instead of escaping execute.
                return apiClient.enqueue(new CastOperation(apiClient) {

                    @Override
                    public void execute(CastClient client) throws RemoteException {
                        try {
                            // The client is called with an empty string as the session id, with no
                            // check first. joinApplicationWithSession, by contrast, rejects empty
                            // ids.
                            client.joinApplication("", this);
                        } catch (IllegalStateException e) {
                            setErrorStatus(2001);
                        }
                    }
                });
            }

            @Override
            public PendingResult joinApplicationWithSession(ApiClient apiClient, String sessionId) {
                return apiClient.enqueue(new CastOperation(apiClient) {

                    @Override
                    public void execute(CastClient castClient) throws RemoteException {
                        // The check runs when the operation executes, not when it is enqueued. A
                        // null or empty sessionId still returns a PendingResult, which completes
                        // with 2001 and this message, and the client is never called.
                        if (TextUtils.isEmpty(sessionId)) {
                            setErrorStatusWithMessage(2001, "IllegalArgument: sessionId cannot be null or empty");
                            return;
                        }
                        try {
                            castClient.joinApplication(sessionId, this);
                        } catch (IllegalStateException e) {
                            setErrorStatus(2001);
                        }
                    }
                });
            }

            @Override
            public PendingResult<CastSessionResult> joinApplicationWithId(ApiClient apiClient, final String applicationId, final String sessionId) {
                return null;
            }

            @Override
            public PendingResult sendMessage(ApiClient apiClient, final String namespace, final String message) {
                // RemoteMediaClient.MessageSender sends every media command through here and reads
                // the outcome through its own result callback.
                return apiClient.enqueue(new CastOperation(apiClient) {

                    @Override
                    public void execute(CastClient client) throws RemoteException {
                        try {
                            client.sendMessage(namespace, message, this);
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            setErrorStatus(2001);
                        }
                    }
                });
            }

            @Override
            public PendingResult<CastSessionResult> launchApplicationLegacy(ApiClient apiClient, final String applicationId, final boolean relaunchIfRunning) {
                // The LaunchOptions carries relaunchIfRunning as its only setting.
                // LaunchApplicationCall does the actual launch when the queue runs it.
                return apiClient.enqueue(new LaunchApplicationCall(this, apiClient, applicationId, new LaunchOptions.a().w(relaunchIfRunning).fp()));
            }

            @Override
            public void setMessageReceivedCallbacks(ApiClient apiClient, String namespace, CastMessageListener onMessageReceivedListener) throws IOException {
                // This and the next three methods skip the queue and act on the connected client
                // at once. Only RemoteException is turned into an IOException with the fixed
                // message "service error", and the original exception is not attached as its
                // cause.
                try {
                    apiClient.getClient(CastClientKeys.CLIENT_KEY).setMessageReceivedCallbacks(namespace, onMessageReceivedListener);
                } catch (RemoteException e) {
                    throw new IOException("service error");
                }
            }

            @Override
            public void stopApplication(ApiClient apiClient, String namespace) throws IOException {
                try {
                    apiClient.getClient(CastClientKeys.CLIENT_KEY).stopApplication(namespace);
                } catch (RemoteException e) {
                    throw new IOException("service error");
                }
            }

            @Override
            public boolean isMute(ApiClient apiClient) {
                // No try here, because this method declares no checked exception. The value comes
                // straight from the client.
                return apiClient.getClient(CastClientKeys.CLIENT_KEY).isMute();
            }

            @Override
            public void setMute(ApiClient apiClient, boolean mute) throws IOException {
                try {
                    apiClient.getClient(CastClientKeys.CLIENT_KEY).setMute(mute);
                } catch (RemoteException e) {
                    throw new IOException("service error");
                }
            }
        }
    }

    /**
     * One shared instance that holds no state; RemoteMediaClient.MessageSender sends its messages
     * through it.
     */
    public static final CastSessionApi castSessionApi = new CastSessionApi.DefaultCastSessionApi();

    /**
     * Built only through Builder. flags is always 0, because the builder sets it to 0 and has no
     * setter for it. extras stays null unless setExtras was called.
     */
    public static final class CastOptions2 implements Api.ApiOptions.NoOptions {
        final CastDevice castDevice;
        final CastListener castListener;
        private final int flags;
        final Bundle extras;

        private CastOptions2(Builder builder) {
            castDevice = builder.castDevice;
            castListener = builder.listener;
            flags = builder.flags;
            extras = builder.extras;
        }

        public static final class Builder {
            private Bundle extras;
            private int flags;
            CastDevice castDevice;
            CastListener listener;

            /**
             * Both arguments are checked at construction, so every CastOptions2 that build()
             * returns carries a device and a listener.
             */
            public Builder(CastDevice castDevice, CastListener listener) {
                Preconditions2.checkNotNull(castDevice, "CastDevice parameter cannot be null");
                Preconditions2.checkNotNull(listener, "CastListener parameter cannot be null");
                this.castDevice = castDevice;
                this.listener = listener;
                flags = 0;
            }

            /**
             * The Bundle is stored as given, not copied, so later changes the caller makes to it
             * are seen by the client built from these options. Returns this for chaining.
             */
            public Builder setExtras(Bundle extras) {
                this.extras = extras;
                return this;
            }

            public CastOptions2 build() {
                return new CastOptions2(this);
            }
        }
    }

    public interface CastMessageListener {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Every callback has an empty body, so a subclass overrides only the events it needs and
     * ignores the rest.
     */
    public static class CastListener {
        public void onApplicationDisconnected(int statusCode) {
        }

        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
        }

        public void onStandbyStateChanged() {
        }

        public void onVolumeChanged(int volume) {
        }

        public void onActiveInputStateChanged() {
        }

        public void onApplicationStatusChanged(int statusCode) {
        }
    }

    public interface CastSessionResult extends Result {
        ApplicationMetadata getApplicationMetadata();
        String getApplicationStatus();
        String getSessionId();
        boolean getWasLaunched();
    }

    /**
     * Base for queued calls that produce a CastSessionResult. execute is empty here, and
     * LaunchApplicationCall and LaunchApplicationWithSessionCall override it.
     */
    abstract static class CastResultCallback extends StatusResultCallback<CastSessionResult> {

        public CastResultCallback(ApiClient apiClient) {
            super(apiClient);
        }

        @Override
        public void execute(CastClient client) throws RemoteException {
        }

        public CastSessionResult newResult(final Status status) {
            // The result carries only the status: metadata, application status and session id are
            // null and getWasLaunched is false. For example, a call that fails with status 2001
            // yields this object with getStatus() returning that 2001 status.
            return new CastSessionResult() {

                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    return null;
                }

                @Override
                public String getApplicationStatus() {
                    return null;
                }

                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public boolean getWasLaunched() {
                    return false;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }

        /**
         * Sends the framework's failure path through newResult, so a failed launch still gives the
         * caller a CastSessionResult rather than a bare Result.
         */
        public Result createFailedResult(Status status) {
            return newResult(status);
        }
    }
}
