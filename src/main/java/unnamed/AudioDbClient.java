/*
 * Wraps a Retrofit interface for TheAudioDB and hands back album-art and artist-thumbnail URLs
 * through listener callbacks. A single process-wide instance is built lazily by getInstance, which
 * fixes the API key and the endpoint the first time it runs; later calls reuse that instance and
 * ignore their key argument. Each fetch method builds its request parameters and passes the key
 * and a Callback to the generated API. The callback takes the first entry of the returned list and
 * passes its URL to the listener. Listeners hear nothing when the result is empty or the request
 * fails.
 */
package unnamed;

import com.selrirex.allconnect.android.model.AudioDbApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * A Client for the AudioDb API. The client takes care of sending requests for AudioDb.
 */
public class AudioDbClient {

    /**
     * Key passed to the first getInstance call; it is sent with every request this client makes.
     */
    private final String apiKey;
    private static AudioDbClient instance = null;
    private static String baseUrl = "http://www.theaudiodb.com";
    private final AudioDbApi api;

    /**
     * Private, so instances only come from getInstance. The endpoint comes from the system
     * property when it is set, otherwise from baseUrl, and stays fixed for the life of the
     * instance.
     */
    private AudioDbClient(String apiKey) {
        this.apiKey = apiKey;
        OkClient OkClient = new OkClient();

        // A run points the client at a stand-in on this machine with -Daudiodb.url=http://127.0.0.1:PORT.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("audiodb.url", baseUrl))
                .setClient(OkClient)
                .build();

        api = restAdapter.create(AudioDbApi.class);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two clients. The apiKey argument
     * only takes effect on the very first call.
     */
    public static synchronized AudioDbClient getInstance(String apiKey) {
        if (instance == null) {
            instance = new AudioDbClient(apiKey);
        }
        return instance;
    }

    public void fetchAlbumArt(String artistName, String albumName, final AlbumArtListener listener) {

        // Query options: "s" carries the artist name and "a" carries the album name.
        Map<String, String> options = new HashMap<>();
        options.put("s", artistName);
        options.put("a", albumName);

        api.getAlbumArtUrl(apiKey, options, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleResponse((Map<String, List<AudioDbApi.Album>>) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }

            // Reads the "album" list from the decoded JSON map and reports only the first album's
            // thumbnail. A null map or a missing or empty list means the listener is never called.
            public void handleResponse(Map<String, List<AudioDbApi.Album>> jsonAlbumResponse, Response response) {
                if (jsonAlbumResponse != null) {
                    List<AudioDbApi.Album> albums = jsonAlbumResponse.get("album");
                    if (albums != null && albums.size() > 0) {
                        String albumThumb = albums.get(0).getAlbumThumb();
                        listener.onAlbumArt(albumThumb);
                    }
                }
            }

        });
    }

    public void fetchArtistThumb(String artistName, final ArtistThumbListener listener) {

        class ArtistCallback implements Callback {
            @Override
            public void success(Object o, Response response) {
                handleResponse((Map<String, List<AudioDbApi.Artist>>) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.debug("failure(error=%s)", retrofitError.getMessage());
            }

            /**
             * Reads the "artists" key and reports the first entry's thumbnail. As with albums, a
             * null map or an empty list produces no listener call.
             */
            public void handleResponse(Map<String, List<AudioDbApi.Artist>> jsonArtistResponse, Response response) {
                if (jsonArtistResponse != null) {
                    List<AudioDbApi.Artist> albums = jsonArtistResponse.get("artists");
                    if (albums != null && albums.size() > 0) {
                        String artistThumb = albums.get(0).getArtistThumb();
                        Logger.debug("success(artistThumb=%s)", artistThumb);
                        listener.onArtistThumb(artistThumb);
                    }
                }
            }
        }

        // A new callback object is created for each call, so each request reports to the listener
        // passed with that call.
        api.getArtistThumbUrl(apiKey, artistName, new ArtistCallback());
    }

    public interface ArtistThumbListener {
        void onArtistThumb(String url);
    }

    public interface AlbumArtListener {
        void onAlbumArt(String url);
    }
}
