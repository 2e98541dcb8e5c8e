/*
 * Registers the remote display API. clientBuilder copies the configuration from
 * CastRemoteDisplayOptions into a Bundle under the key "configuration", then builds a
 * CastRemoteDisplayClient with the device and callbacks. api binds that builder to
 * REMOTE_DISPLAY_CLIENT_KEY, and castRemoteDisplayApi is created from api.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.ralnedex.android.gms.cast.CastDevice;

public final class CastRemoteDisplay {

    private static final Api.ClientBuilder<CastRemoteDisplayClient, CastRemoteDisplayOptions> clientBuilder = new Api.ClientBuilder<CastRemoteDisplayClient, CastRemoteDisplayOptions>() {
        @Override
        public CastRemoteDisplayClient buildClient(Context context, Looper looper, ClientSettings clientSettings, CastRemoteDisplayOptions castRemoteDisplayOptions, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
            // A fresh Bundle for each client, so clients never share extras.
            Bundle extras = new Bundle();
            extras.putInt("configuration", castRemoteDisplayOptions.configuration);
            return new CastRemoteDisplayClient(context, looper, clientSettings, castRemoteDisplayOptions.castDevice, extras, castRemoteDisplayOptions.remoteDisplayCallbacks, connectionCallbacks, onConnectionFailedListener);
        }
    };
    public static final Api<CastRemoteDisplayOptions> api = new Api<>("CastRemoteDisplay.API", clientBuilder, CastClientKeys.REMOTE_DISPLAY_CLIENT_KEY);
    /**
     * Static fields are initialized in source order. clientBuilder and api must stay above this
     * line, or StartRemoteDisplayApiImpl would receive a null api.
     */
    public static final StartRemoteDisplayApi castRemoteDisplayApi = new StartRemoteDisplayApiImpl(api);

    /**
     * Has no builder or checks: configuration defaults to 0, and the device and callbacks are null
     * unless package code assigns them.
     */
    public static final class CastRemoteDisplayOptions implements Api.ApiOptions.NoOptions {
        CastRemoteDisplayCallbacks remoteDisplayCallbacks;
        int configuration;
        CastDevice castDevice;
    }

    public interface CastRemoteDisplayResult extends Result {}

    public interface CastRemoteDisplayCallbacks {}
}
