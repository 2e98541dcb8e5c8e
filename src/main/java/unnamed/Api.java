package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ralnedex.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Describes an API by its name, client builder and client key.
 * @param <O> type of the options handed to the client builder.
 */
public final class Api<O extends Api.ApiOptions> {
    /**
     * Never checked, so it may be null.
     */
    private final String mName;
    private final ClientBuilder<?, O> clientBuilder;
    private final ClientKey<?> clientKey;
    /**
     * Always null in the constructor shown, as is simpleClientKey.
     */
    private final SimpleClientBuilder<?, O> simpleClientBuilder;
    private final SimpleClientKey<?> simpleClientKey;

    /**
     * @param name the name of the API.
     * @param clientBuilder the builder for the {@link Client}
     * @param clientKey an identifier of the Client
     * @param <C> type of the client registered with the key.
     */
    public <C extends Client> Api(String name, ClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        // The builder and key must both be non-null; only the name may be null.
        Preconditions2.checkNotNull(clientBuilder, "Cannot construct an Api with a null ClientBuilder");
        Preconditions2.checkNotNull(clientKey, "Cannot construct an Api with a null ClientKey");
        this.mName = name;
        this.clientBuilder = clientBuilder;
        // This constructor leaves the simple builder and key null. clientBuilder and clientKey are
        // therefore always set.
        this.simpleClientBuilder = null;
        this.clientKey = clientKey;
        this.simpleClientKey = null;
    }

    /**
     * Gets the name of this API.
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Gets the client builder of this API as a {@link BaseClientBuilder}.
     */
    public BaseClientBuilder<?, O> getClientBuilder() {
        return this.clientBuilder;
    }

    /**
     * Gets the {@link ClientBuilder} for this API; fails if there is none.
     */
    public ClientBuilder<?, O> getSimpleClientBuilder() {
        // Every Api made by the constructor shown has a clientBuilder, so this check passes for
        // those.
        Preconditions2.checkState(this.clientBuilder != null, "This API was constructed with a SimpleClientBuilder. Use getSimpleClientBuilder");
        return this.clientBuilder;
    }

    /**
     * Gets the client key of this API; fails if there is none.
     */
    public AnyClientKey<?> getClientKey() {
        // The constructor rejects a null key, so for those instances this branch always returns.
        if (this.clientKey != null) {
            return this.clientKey;
        }
        throw new IllegalStateException("This API was constructed with null client keys. This should not be possible.");
    }

    /**
     * Options handed to the builder of an API's client.
     */
    public interface ApiOptions {

        /**
         * Marks options that may or may not be given.
         */
        interface AllOptions extends HasOptions, NoOptions {
        }

        /**
         * Marks an API without options.
         */
        interface NoOptions extends ApiOptions {
        }

        /**
         * Marks an API with options.
         */
        interface HasOptions extends ApiOptions {
        }
    }

    /**
     * Key for any kind of client.
     * @param <C> The type of client that is being identified.
     */
    public static class AnyClientKey<C extends AnyClient> {
    }

    /**
     * Key for a {@link ServiceClient}.
     * @param <C> The type of client that is being identified.
     */
    public static final class SimpleClientKey<C extends ServiceClient> extends AnyClientKey<C> {
    }

    /**
     * Key for a {@link Client}.
     * @param <C> The type of client that is being identified.
     */
    public static final class ClientKey<C extends Client> extends AnyClientKey<C> {
    }

    /**
     * Base type of all clients.
     */
    public interface AnyClient {
    }

    /**
     * Client that talks to a service through an {@link IInterface}.
     */
    public interface ServiceClient<T extends IInterface> extends AnyClient {
        /**
         * Returns the service interface for the given binder.
         */
        T createServiceInterface(IBinder service);

        /**
         * Gets the service descriptor for this client.
         */
        String getServiceDescriptor();

        /**
         * Gets the action to start the service client.
         */
        String getStartServiceAction();
    }

    /**
     * Base client functions available to all APIs.
     */
    public interface Client extends AnyClient {

        /**
         * Returns an intent for the service.
         */
        Intent getServiceIntent();

        /**
         * Starts a connection to the service.
         */
        void connect(BaseClient.ConnectionProgressReportCallbacks connectionProgressReportCallbacks);

        /**
         * Starts a connection to the service with specific scopes.
         */
        void connectWithScopes(AccountAccessor connection, Set<Scope> scopes);

        /**
         * Disconnects the client.
         */
        void disconnect();

        /**
         * Returns the binder of the service, or null.
         */
        @Nullable
        IBinder getRemoteServiceBinder();

        /**
         * Queries for service connection status.
         */
        boolean isConnected();

        /**
         * Returns true while the client is connecting.
         */
        boolean isConnecting();

        /**
         * Returns true if connecting to a service requires using an account.
         */
        boolean requiresAccount();

        /**
         * Returns true if this API requires a user to be signed in before using.
         */
        boolean requiresSignIn();

        /**
         * Returns true if this API requires the platform services to be installed.
         */
        boolean requiresPlatformServices();

        /**
         * Dump debug data
         */
        void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
    }

    /**
     * Base builder for {@link Client} and {@link ServiceClient}.
     * @param <T> type of client
     * @param <O> type of options that can be specified when building the client
     */
    public static abstract class BaseClientBuilder<T extends AnyClient, O> {
        /**
         * Gets the priority of this API; {@link Integer#MAX_VALUE} unless overridden.
         */
        public int getPriority() {
            // Default when a builder does not override it; subclasses return their own value.
            return Integer.MAX_VALUE;
        }

        /**
         * Gets the implied scopes for the given options; none unless overridden.
         * @param apiOptions to use for building the client.
         */
        public List<Scope> getImpliedScopes(O apiOptions) {
            // Collections.emptyList is immutable, so callers must copy it before adding scopes.
            return Collections.emptyList();
        }
    }

    /**
     * Builder for a Client. Subclasses implement buildClient, which gets the options of type O and
     * both connection callbacks.
     */
    public static abstract class ClientBuilder<T extends Client, O> extends BaseClientBuilder<T, O> {
        /**
         * Builds a {@link Client}.
         * @param context                    to use for building the client.
         * @param looper                     to use for calling back messages.
         * @param clientBuilderSettings      settings for the client.
         * @param apiOptions                 optional parameters that can be specified for the client.
         * @param connectionCallbacks        callbacks for connection events.
         * @param onConnectionFailedListener listener for failed connection attempts.
         * @return the built client.
         */
        public abstract T buildClient(Context context, Looper looper, ClientSettings clientBuilderSettings, O apiOptions, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener onConnectionFailedListener);
    }

    /**
     * Builder for a {@link ServiceClient}.
     */
    public static abstract class SimpleClientBuilder<T extends ServiceClient, O> extends BaseClientBuilder<T, O> {
    }
}
