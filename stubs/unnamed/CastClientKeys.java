// Stand-in for the vendor cast SDK's client keys, under which an ApiClient finds its built clients.
package unnamed;

public final class CastClientKeys {
    public static final Api.ClientKey<CastClient> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.ClientKey<CastRemoteDisplayClient> REMOTE_DISPLAY_CLIENT_KEY = new Api.ClientKey<>();

    private CastClientKeys() {
    }
}
