/*
 * Builds a Retrofit client for the Facebook Graph API and turns its JSON replies into RxJava
 * streams of MediaInfo and AlbumInfo objects. Each public method calls one or two endpoints,
 * passes each reply container through a step that makes an error stream if the container holds an
 * error and otherwise emits its items, then maps each item through convertPhoto, convertVideo or
 * an album builder. The access token and the API proxy are shared state; setAccessToken rebuilds
 * the proxy, and streams built afterwards use the new token. Token values are masked in every log
 * line that the HTTP and Retrofit layers write.
 */
package com.selrirex.allconnect.contentmanager.internal;

import rx.functions.Func1;
import rx.Observable;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.CloudAlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import unnamed.ContextException;
import unnamed.ErrorCode;
import rx.functions.Func1;
import com.google.gson.annotations.SerializedName;
import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.MimeUtils;
import rx.Observable;
import unnamed.FacebookContentSource;
import unnamed.FacebookServiceHolder;
import unnamed.SourceType;

/** Accesses a user's photos, videos and albums through the Facebook Graph API. */
public class FacebookManager {

    //Interface for getting the images from Facebook
    interface FacebookGraphApi {
        /**
         * Each endpoint takes its Cache-Control value from cachePolicy; the access_token and limit
         * query parameters are added for every call by the request interceptor in createApi.
         */
        @GET("/me/photos")
        Observable<FacebookPhotoContainer> taggedPhotos(
                @Header("Cache-Control") String cache);

        @GET("/me/photos/uploaded")
        Observable<FacebookPhotoContainer> uploadedPhotos(
                @Header("Cache-Control") String cache);

        @GET("/me/videos")
        Observable<FacebookVideoContainer> taggedVideos(
                @Header("Cache-Control") String cache);

        @GET("/me/videos/uploaded")
        Observable<FacebookVideoContainer> uploadedVideos(
                @Header("Cache-Control") String cache);

        @GET("/me/albums")
        Observable<FacebookAlbumContainer> albums(@Header("Cache-Control") String cache);

        /**
         * getCloudPhotos passes an album's cover_photo value as photoId, so this fetches that
         * album's cover photo.
         */
        @GET("/{photoId}")
        Observable<FacebookPhoto> photo(@Path("photoId") String photoId,
                                        @Header("Cache-Control") String cache);

        @GET("/{id}/photos")
        Observable<FacebookPhotoContainer> albumPhotos(@Path("id") String albumId,
                                                       @Header("Cache-Control") String cache);
    }

    //Error object returned by the Graph API.
    class FacebookError { @SerializedName("type")    private String type;
        /**
         * code and error_subcode are kept as strings and only parsed to int on request.
         */
        @SerializedName("message") private String message;
        @SerializedName("code")    private String code;
        @SerializedName("error_subcode")    private String error_subcode;

        String getMessage() {
            return message;
        }

        String getType() {
            return type;
        }

        /**
         * code must hold a decimal integer; for null or other text Integer.parseInt throws
         * NumberFormatException, and getErrorSubcode behaves the same way.
         */
        int getCode() {
            return Integer.parseInt(code);
        }

        int getErrorSubcode() {
            return Integer.parseInt(error_subcode);
        }

        @Override
        public String toString() {
            // Null fields are skipped. With message "Invalid token" and code "190" only, the
            // result is "Message: Invalid token code: 190".
            String ret = "";
            if(message != null) {
                ret += "Message: " + message;
            }
            if(type != null) {
                ret += " type: " + type;
            }
            if(code != null) {
                ret += " code: " + code;
            }
            if(error_subcode != null) {
                ret += " error_subcode: " + error_subcode;
            }
            return ret;
        }
    }

    /**
     * The container contains the list of videos and
     * the error, if any
     */
    class FacebookVideoContainer {
        /**
         * Gson fills data on success and error on failure; the to* stream steps check error first,
         * so data is read only when error is null.
         */
        @SerializedName("data")     private List<FacebookVideo> data;
        @SerializedName("error")    private FacebookError error;

        private FacebookVideoContainer() {}

        List<FacebookVideo> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }
    }

    class FacebookAlbum {
        @SerializedName("name") private String name;
        @SerializedName("id") private String id;
        @SerializedName("location") private String location;
        @SerializedName("description") private String description;
        /**
         * The value is stored as the album's cloud URL and later sent to the photo endpoint, which
         * is how loadAlbumCover finds the cover image.
         */
        @SerializedName("cover_photo") private String cover_photo;
        @SerializedName("created_time") private String created_time;

        private FacebookAlbum() {}
    }

    /**
     * The container contains the list of albums and
     * the error, if any
     */
    class FacebookAlbumContainer {
        @SerializedName("data")     private List<FacebookAlbum> data;
        @SerializedName("error")    private FacebookError error;

        private FacebookAlbumContainer() {}

        List<FacebookAlbum> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }
    }

    class FacebookVideo {
        @SerializedName("id")               private String id;
        // Accessible URL
        @SerializedName("source")           private String source;
        @SerializedName("description")     private String description;
        @SerializedName("created_time")     private String created_time;
        /**
         * convertVideo uses this as the video's artwork URI.
         */
        @SerializedName("picture")     private String picture;

        private FacebookVideo() {}
    }

    /**
     * The container contains the list of pictures and
     * the error, if any
     */
    class FacebookPhotoContainer {
        @SerializedName("data")     private List<FacebookPhoto> data;
        @SerializedName("error")    private FacebookError error;

        private FacebookPhotoContainer() {}

        List<FacebookPhoto> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }
    }

    class FacebookPhoto {
        @SerializedName("id")               private String id;
        @SerializedName("name")               private String name;
        @SerializedName("created_time")         private String created_time;
        /**
         * convertPhoto sorts this list in place, so after a conversion the stored order is
         * ascending by width.
         */
        @SerializedName("images")           private List<FacebookPhotoSource> images = new ArrayList<>();

        private FacebookPhoto() {}
    }

    class FacebookPhotoSource implements Comparable<FacebookPhotoSource> {
        @SerializedName("source")           private String source;
        @SerializedName("height")           private int height;
        @SerializedName("width")            private int width;

        private FacebookPhotoSource() {}

        /**
         * Orders by width alone, ascending; height and source are ignored, so two sources of equal
         * width compare as 0 even when equals is false.
         */
        @Override public int compareTo(FacebookPhotoSource another) {
            return width == another.width ? 0 : width > another.width ? 1 : -1;
        }

        @Override public boolean equals(Object o) {
            if(o instanceof FacebookPhotoSource) {
                FacebookPhotoSource another = (FacebookPhotoSource)o;
                // Dereferences this object's source, so it must be non-null; hashCode uses the
                // same three fields, keeping the two methods consistent.
                if(height == another.height
                        && width == another.width
                        && source.equals(another.source)) {
                    return true;
                }
            }
            return false;
        }

        @Override public int hashCode() {
            return new HashCodeBuilder().
                    append(height).append(width).append(source).toHashCode();
        }
    }

    /**
     * volatile so that a proxy rebuilt by setAccessToken on one thread is seen by callers on
     * others.
     */
    private volatile FacebookGraphApi graphApi;
    private final String baseUrl;

    private volatile String accessToken;

    static {
        // Runs once when the class is loaded, registering a content source with the holder before
        // any instance exists.
        FacebookServiceHolder.setInstance(new FacebookContentSource());
    }

    public FacebookManager(String accessToken) {
        // Uses the default Graph API base URL.
        this(accessToken, "https://graph.facebook.com/v2.0");
    }

    public FacebookManager(final String accessToken, String baseUrl) {
        this.accessToken = accessToken;
        this.baseUrl = baseUrl;
        graphApi = createApi(accessToken, baseUrl);
    }

    private FacebookGraphApi createApi(final String accessToken, String baseUrl) {
        // The token is captured by the lambda, so a proxy keeps its token for life; a new token
        // needs a new proxy from createApi.
        RequestInterceptor requestInterceptor = request -> {
            addRequestHeaders(accessToken, request);
        };

        OkHttpClient client = new OkHttpClient();
        try {
            List<Protocol> protocols = new ArrayList<>();
            // Restricts the client to HTTP/1.1; if the lookup throws, the failure is only logged
            // and the client keeps its default protocols.
            protocols.add(Protocol.get(Protocol.HTTP_1_1.toString()));
            client.setProtocols(protocols);
        } catch (IOException e) {
            Logger.debug("failed to get protocol: " + e.toString());
        }
        OkClient okClient = new OkClient(client);

        // Index 0 makes this the first interceptor, logging each request and response URL with the
        // token masked, plus the headers.
        client.interceptors().add(0, new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {

                Request request = chain.request();

                Logger.debug("Sending request %s on %s\n%s",
                        hideAccessToken(String.valueOf(request.url())), chain.connection(), request.headers());

                Response response = chain.proceed(request);

                Logger.debug("Received response for %s on %s\n%s",
                        hideAccessToken(String.valueOf(response.request().url())), chain.connection(),
                        response.headers());

                return response;
            }
        });

        // LogLevel.FULL makes Retrofit log full requests and responses, including the token in the
        // URL, so logChunk masks each chunk before passing it on.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(okClient)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new AndroidLog("Retrofit") {
                    @Override
                    public void logChunk(String message) {
                        super.logChunk(hideAccessToken(message));
                    }
                })
                .build();
        return adapter.create(FacebookGraphApi.class);
    }

    // The access token travels as a query parameter, so it is masked before logging.
    private static String hideAccessToken(String text) {
        // The match runs up to the next '&' or whitespace:
        // "...photos?access_token=abc&limit=10000" becomes
        // "...photos?access_token=***&limit=10000".
        return text == null ? null : text.replaceAll("access_token=[^&\\s]*", "access_token=***");
    }

    private static void addRequestHeaders(String accessToken, RequestInterceptor.RequestFacade facade) {
        facade.addQueryParam("access_token", accessToken);
        // Each list call asks for up to 10000 items in one reply; no follow-up pages are
        // requested.
        facade.addQueryParam("limit", Integer.toString(10000));
        // This fixed header is added next to the per-call Cache-Control value from cachePolicy.
        facade.addHeader("Cache-Control", "max-age=1800");
    }

    /**
     * Return header according to given parameter.
     * @param refresh If true then the cache is bypassed.
     * @return "no-cache" or "max-age=1800"
     */
    private String cachePolicy(boolean refresh) {
        // refresh true gives "no-cache"; false allows replies up to 1800 seconds old.
        return refresh ? "no-cache" : "max-age=1800";
    }

    public void setAccessToken(final String accessToken) {
        // Streams already assembled keep the proxy, and so the token, they were built with.
        this.accessToken = accessToken;
        graphApi = createApi(accessToken, baseUrl);
    }

    /**
     * Returns a stream of a user's tagged and uploaded photos.
     *
     * @param refresh True if content should be collected from the source, without caching.
     * @return stream of MediaInfo objects
     */
    public Observable<MediaInfo> getPhotos2(boolean refresh) {
        // concatWith subscribes to the uploaded list only after the tagged stream completes, so
        // tagged photos come first and a tagged error ends the stream before uploaded photos are
        // fetched; no duplicates are removed between the lists.
        return graphApi.taggedPhotos(cachePolicy(refresh))
                .flatMap(FacebookManager::toTaggedPhotos)
                .flatMap(this::taggedPhotoToMedia)
                .concatWith(graphApi.uploadedPhotos(cachePolicy(refresh))
                        .flatMap(FacebookManager::toUploadedPhotos)
                        .flatMap(this::uploadedPhotoToMedia));
    }

    private static Observable<FacebookPhoto> toTaggedPhotos(FacebookPhotoContainer container) {
        Logger.verbose("discoverVideos(taggedPhotos, container=%s)", container);
        // A container with an error becomes a ContextException with FACEBOOK_ERROR and the Graph
        // message; otherwise each photo in data is emitted.
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<MediaInfo> taggedPhotoToMedia(FacebookPhoto photo) {
        // Tagged and uploaded photos have no album, so an empty album title is passed.
        return Observable.just(convertPhoto(photo, ""));
    }

    private static Observable<FacebookPhoto> toUploadedPhotos(FacebookPhotoContainer container) {
        Logger.verbose("discoverVideos(uploadedPhotos, container=%s)", container);
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<MediaInfo> uploadedPhotoToMedia(FacebookPhoto photo) {
        return Observable.just(convertPhoto(photo, ""));
    }

    /**
     * The method returns a stream of user's tagged and uploaded videos.
     *
     * @return stream of MediaInfo objects
     */
    public Observable<MediaInfo> getVideos(boolean refresh) {
        // Observable.concat keeps the same order rule as getPhotos2: tagged videos complete before
        // the uploaded request is subscribed.
        return Observable.concat(
                graphApi.taggedVideos(cachePolicy(refresh))
                        .flatMap(FacebookManager::toTaggedVideos)
                        .flatMap(this::taggedVideoToMedia),
                graphApi.uploadedVideos(cachePolicy(refresh))
                        .flatMap(FacebookManager::toUploadedVideos)
                        .flatMap(this::uploadedVideoToMedia));
    }

    private static Observable<FacebookVideo> toTaggedVideos(FacebookVideoContainer container) {
        Logger.verbose("discoverVideos(taggedVideos, container=%s)", container);
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<MediaInfo> taggedVideoToMedia(FacebookVideo video) {
        return Observable.just(convertVideo(video));
    }

    private static Observable<FacebookVideo> toUploadedVideos(FacebookVideoContainer container) {
        Logger.verbose("discoverVideos(uploadedvideos, container=%s)", container);
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<MediaInfo> uploadedVideoToMedia(FacebookVideo video) {
        return Observable.just(convertVideo(video));
    }

    /**
     * Return list of all user's albums according to Facebook Graph API call
     * "/me/albums".
     * @param refresh If true then the cache is avoided and data is searched from Facebook.
     * @param loadCover If true then cover image is loaded to each item.
     * @return Stream of all albums that Facebook has, or an error stream
     */
    public Observable<AlbumInfo> getAlbums(boolean refresh, boolean loadCover) {
        // Without covers, each album is emitted as soon as the album list arrives; with covers,
        // each one waits for an extra photo request.
        return loadCover
                ? getAlbumsWithCovers(refresh)
                : graphApi.albums(cachePolicy(refresh))
                    .flatMap(FacebookManager::toAlbums)
                    .flatMap(this::albumToInfo);
    }

    private static Observable<FacebookAlbum> toAlbums(FacebookAlbumContainer container) {
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<AlbumInfo> albumToInfo(FacebookAlbum album) {
        // The track count is passed as 0 and cover_photo becomes the cloud URL; a created_time
        // that fails to parse leaves the date null.
        return Observable.just((AlbumInfo) ((CloudAlbumInfo.CloudAlbumInfoBuilder) new CloudAlbumInfo.CloudAlbumInfoBuilder(
                        album.id, album.name, SourceType.FACEBOOK, 0)
                .withCloudUrl(album.cover_photo)
                .withDescription(album.description)
                .withDate(parseDate(album.created_time)))
                .build());
    }

    /**
     * Returns the list of albums of the user, loads cover photo for each of them.
     *
     * @param refresh If true then the cache is avoided.
     * @return stream of cloud albums
     */
    private Observable<AlbumInfo> getAlbumsWithCovers(boolean refresh) {
        // Same pipeline as the plain album branch, with loadAlbumCover added as the last step, one
        // photo request per album.
        return graphApi.albums(cachePolicy(refresh))
                .flatMap(FacebookManager::toAlbumList)
                .flatMap(this::toAlbumInfo)
                .flatMap(this::loadAlbumCover);
    }

    private static Observable<FacebookAlbum> toAlbumList(FacebookAlbumContainer container) {
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<AlbumInfo> toAlbumInfo(FacebookAlbum album) {
        return Observable.just((AlbumInfo) ((CloudAlbumInfo.CloudAlbumInfoBuilder) new CloudAlbumInfo.CloudAlbumInfoBuilder(
                        album.id, album.name, SourceType.FACEBOOK, 0)
                .withCloudUrl(album.cover_photo)
                .withDescription(album.description)
                .withDate(parseDate(album.created_time)))
                .build());
    }

    final Observable<AlbumInfo> loadAlbumCover(AlbumInfo album) {
        // A cloud album without a cover id is emitted unchanged, with no request.
        if (album instanceof CloudAlbumInfo && ((CloudAlbumInfo) album).getCloudUrl() == null) {
            return Observable.just(album);
        }
        // toList collects the converted photos into one list; zipping it with the single album
        // emits one album whose art URL is set by applyCover.
        Observable<List<MediaInfo>> photos = getCloudPhotos(album, false).toList();
        return Observable.just(album).zipWith(photos, FacebookManager::applyCover); // album -> photos -> album.cover
    }

    private static AlbumInfo applyCover(AlbumInfo album, List photos) {
        // Needs at least one photo. The artwork URI, the smallest image, is preferred, and the
        // full image URI is the fallback. The cover is carried in the art URL field.
        album.setArtUrl(((MediaInfo) photos.get(0)).getArtworkUri() != null
                ? ((MediaInfo) photos.get(0)).getArtworkUri()
                : ((MediaInfo) photos.get(0)).getUri());
        return album;
    }

    /**
     * Retrieve photos for a given facebook album.
     * @param album An album for which you want to have photos.
     * @param refresh If True then do not take cached items.
     * @return Stream of MediaInfo objects, or an error stream
     */
    public Observable<MediaInfo> getAlbumPhotos(AlbumInfo album, boolean refresh) {
        // Each converted photo carries the given album's title.
        return graphApi.albumPhotos(album.getId(), cachePolicy(refresh))
                .flatMap(FacebookManager::toAlbumPhotos)
                .flatMap(input -> albumPhotoToMedia(album, input));
    }

    private static Observable<FacebookPhoto> toAlbumPhotos(FacebookPhotoContainer container) {
        return container.getError() != null
                ? Observable.error(new ContextException(
                    container.getError().getMessage(), ErrorCode.FACEBOOK_ERROR))
                : Observable.from(container.getPhotos());
    }

    private Observable<MediaInfo> albumPhotoToMedia(AlbumInfo album, FacebookPhoto photo) {
        // The album title is copied into each MediaInfo.
        return Observable.just(convertPhoto(photo, album.getTitle()));
    }

    /** Convert Facebook Photo to MediaInfo. */
    private MediaInfo convertPhoto(FacebookPhoto from, String albumTitle) {

        // Find the best matching image. With images the best is the one with largest width.
        List<FacebookPhotoSource> sources = from.images;
        // A null image list gives a null result with no conversion; a non-null list must hold at
        // least one source, because the index lookups below need it.
        if (sources == null) return null;

        // After the ascending width sort the last source is the widest and the first the
        // narrowest: widths 130, 720, 480 sort to 130, 480, 720, so the 720 source is the URI and
        // the 130 source the artwork.
        Collections.sort(sources);
        String uri = sources.get(sources.size() - 1).source;
        String mimeType;
        // The query string is cut off before the MIME lookup: ".../a.jpg?x=1" is looked up as
        // ".../a.jpg".
        if (uri.contains("?")) {
            mimeType = MimeUtils.getMimeType(uri.substring(0, uri.indexOf("?")));
        } else {
            mimeType = MimeUtils.getMimeType(uri);
        }
        // An empty lookup result falls back to image/jpeg.
        if (mimeType.equals("")) {
            mimeType = "image/jpeg";
        }

        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, SourceType.FACEBOOK, uri, mimeType)
                .withArtworkUri(sources.get(0).source) //list is sorted ascending, first is smallest
                .withDateAdded( parseDate(from.created_time) )
                .withAlbum(albumTitle)
                .withTitle(from.name);
        return builder.build();
    }


    private MediaInfo convertVideo(FacebookVideo from) {

        // Same query-cut MIME lookup as for photos; the source URL must be non-null, since
        // contains is called on it.
        String uri = from.source;
        String mimeType;
        if (uri.contains("?")) {
            mimeType = MimeUtils.getMimeType(uri.substring(0, uri.indexOf("?")));
        } else {
            mimeType = MimeUtils.getMimeType(uri);
        }
        if (mimeType.equals("")) { // If no MIME type is found
            mimeType = "video/mp4";
        }

        // The description becomes the title and picture becomes the artwork; the fallback type is
        // video/mp4.
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.FACEBOOK, from.source, mimeType)
                .withTitle(from.description)
                .withArtworkUri(from.picture)
                .withDateAdded( parseDate(from.created_time) );

        return builder.build();
    }

    /**
     * Retrieve the photo that the cloud URL of a given Facebook album points to.
     *
     * @param album An album for which you want to have the photo.
     * @param refresh True if cache should be ignored, False if the cache can be used.
     * @return Stream of MediaInfo objects, or an error stream for an invalid album
     */
    protected Observable<MediaInfo> getCloudPhotos(AlbumInfo album, boolean refresh) {
        // A null album or one that is not a CloudAlbumInfo gives an INVALID_ARGUMENTS error stream
        // with no request.
        if (album == null || !(album instanceof CloudAlbumInfo)) {
            return Observable.error(new ContextException(ErrorCode.INVALID_ARGUMENTS));
        }
        CloudAlbumInfo cloudAlbum = (CloudAlbumInfo) album;
        // The cloud URL holds the album's cover_photo value, so the reply is one photo, converted
        // with the album's title.
        return graphApi.photo( cloudAlbum.getCloudUrl(), cachePolicy(refresh))
                .flatMap(input -> cloudPhotoToMedia(album, input));
    }

    private Observable<MediaInfo> cloudPhotoToMedia(AlbumInfo album, FacebookPhoto photo) {
        return Observable.just(convertPhoto(photo, album.getTitle()));
    }

    /** Parse only dates formatted as yyyy-MM-dd'T'HH:mm:ssZ. */
    private Date parseDate(String dateString) {
        Date returnDate = null;
        if(dateString != null) {
            // Z takes a numeric zone offset, so "2014-05-01T12:30:00+0000" parses while a value
            // ending in "Z" or "+00:00" does not.
            String format = "yyyy-MM-dd'T'HH:mm:ssZ";
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
            try {
                // A new formatter is built on each call, so none is shared between threads; a
                // parse failure is logged and null returned, as for null input.
                returnDate = sdf.parse(dateString);
            } catch (ParseException e) {
                Logger.debug("Error: " + e.getMessage());
            }
        }
        return returnDate;
    }
}
