/*
 * Declares two asynchronous Retrofit GET calls with the API key in the path: one finds album
 * thumbnails from query parameters, one finds artist thumbnails by name. Each result reaches the
 * callback as a map from a response key to a list of Album or Artist objects.
 */
package com.selrirex.allconnect.android.model;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface AudioDbApi {

    /**
     * The header allows cached responses for 640000 seconds, about 7.4 days.
     */
    @Headers("Cache-Control: max-age=640000")
    @GET("/api/v1/json/{apiKey}/searchalbum.php")
    void getAlbumArtUrl(
            @Path("apiKey") String apiKey,
            @QueryMap Map<String, String> data,
            Callback<Map<String, List<Album>>> callback
    );

    @Headers("Cache-Control: max-age=640000")
    @GET("/api/v1/json/{apiKey}/search.php")
    void getArtistThumbUrl(
            @Path("apiKey") String apiKey,
            @Query("s") String artistName,
            Callback<Map<String, List<Artist>>> callback
    );

    class Album {
        private String strAlbumThumb;

        public String getAlbumThumb() {
            return strAlbumThumb;
        }
    }

    class Artist {
        private String strArtistThumb;

        public String getArtistThumb() {
            return strArtistThumb;
        }
    }
}
