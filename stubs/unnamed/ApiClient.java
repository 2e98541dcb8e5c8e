// Stand-in for the vendor SDK's API client (GoogleApiClient): builds the clients of the added APIs,
// connects them and runs enqueued calls against them.
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    private final Context context;
    private final Looper looper;
    private final Map<Api<?>, Api.ApiOptions> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Map<Api.AnyClientKey<?>, Api.Client> clients = new IdentityHashMap<>();
    private boolean connected;

    ApiClient(Builder builder) {
        this.context = builder.context;
        this.looper = builder.context.getMainLooper();
        this.apis = builder.apis;
        this.connectionCallbacks = builder.connectionCallbacks;
        this.failedListeners = builder.failedListeners;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Api.ApiOptions> apis = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O extends Api.ApiOptions> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * This builds even when no API was added, whereas the SDK's builder rejects that with an
         * IllegalArgumentException.
         */
        public ApiClient build() {
            return new ApiClient(this);
        }
    }

    /** Builds and connects every client; the connection callbacks run on the main looper. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void connect() {
        if (connected) {
            return;
        }
        // Each client calls this relay on its own when it connects, so with several APIs added the
        // connection callbacks run once per client, whereas the SDK calls onConnected once, after
        // every client has connected.
        ConnectionCallbacks relay = new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(connectionCallbacks)) {
                    c.onConnected(hint);
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                for (ConnectionCallbacks c : new ArrayList<>(connectionCallbacks)) {
                    c.onConnectionSuspended(cause);
                }
            }
        };
        OnConnectionFailedListener failed = new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(int errorCode) {
                connected = false;
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                    l.onConnectionFailed(errorCode);
                }
            }
        };
        ClientSettings settings = new ClientSettings(null, context.getPackageName());
        for (Map.Entry<Api<?>, Api.ApiOptions> e : apis.entrySet()) {
            Api api = e.getKey();
            Api.Client client = (Api.Client) api.getSimpleClientBuilder().buildClient(context, looper, settings, e.getValue(), relay, failed);
            clients.put(api.getClientKey(), client);
        }
        for (final Api.Client client : clients.values()) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    client.connect(null);
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
        for (Api.Client client : clients.values()) {
            client.disconnect();
        }
        clients.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    @SuppressWarnings("unchecked")
    public <C extends Api.Client> C getClient(Api.AnyClientKey<C> key) {
        C client = (C) clients.get(key);
        if (client == null) {
            throw new IllegalStateException("Appropriate Api was not requested.");
        }
        return client;
    }

    /** Runs the call at once on the connected client of its API; fails when not connected. */
    public <A extends ApiCalls.ResultCallbacks<?>> A enqueue(A call) {
        // A call made before the connection completes throws here, whereas the SDK's enqueue holds
        // such a call and runs it once the client has connected.
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Api.Client client = clients.get(call.getApi().getClientKey());
        if (!(client instanceof CastClient)) {
            throw new IllegalStateException("No client for " + call.getApi().getName());
        }
        call.run((CastClient) client);
        return call;
    }
}
