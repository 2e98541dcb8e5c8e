/*
 * Picks drawable resources for device types, media servers, video sites, login providers and the
 * remove-ads purchase, and loads images into ImageView widgets with Picasso. Remote art takes two
 * steps. First an AudioDbClient lookup returns a URL to a listener, then the listener hands that
 * URL to loadImageWithPlaceholder, which sizes the request to the view. Media art goes through
 * MediaArtCallback and applyMediaArt, which also store the URL on the MediaInfo, while album art
 * stores it on the AlbumInfo. Site and login lookups return 0 when no icon matches a name.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.chromecast.allconnect.casttv.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Helper class for loading images
 */
public class ImageHelper {

    /**
     * The resource must decode to a BitmapDrawable or the cast fails. The corner radius is half
     * the larger side, so a 100 by 60 bitmap gets radius 50 and a square bitmap becomes a circle.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRoundedDrawable(Context context, int id) {

        Drawable drawable;
        // Context.getDrawable is available from Lollipop on; earlier versions use the Resources
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(id);
        } else {
            drawable = context.getResources().getDrawable(id);
        }
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        RoundedBitmapDrawable roundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(
                Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);

        return roundedBitmapDrawable;
    }

    /**
     * Chooses drawable based on the type of received service.
     */
    @DrawableRes
    public static int getServiceIconRes(final DeviceType type) {
        // A null type gives the unknown icon, while an enum value without a case below keeps the
        // default icon.
        int resourceId = R.drawable.device_type_default;
        if (type == null) {
            resourceId = R.drawable.device_type_unknown;
        } else {
            switch (type) {
                case CHROMECAST:
                    resourceId = R.drawable.device_type_chromecast;
                    break;
                case DLNA:
                    resourceId = R.drawable.device_type_dlna;
                    break;
                case FIRETV:
                    resourceId = R.drawable.device_type_firetv;
                    break;
                case MEDIASERVER:
                    resourceId = R.drawable.device_type_mediaserver;
                    break;
                case ROKU:
                    resourceId = R.drawable.device_type_roku;
                    break;
                case AIRPLAY:
                    resourceId = R.drawable.device_type_airplay;
                    break;
            }
        }
        return resourceId;
    }

    /**
     * Chooses drawable based on the received service name.
     */
    @DrawableRes
    public static int getServerIconRes(final Device service) {
        // Matches the lowercased id by substring in the order below and returns the first hit, so
        // an id containing both "plex" and "pms" gets the Plex icon. A null id, or one with no
        // match, gives the generic icon. The device itself must not be null.
        String serviceName = service.getId();
        if (serviceName != null) {
            if (serviceName.toLowerCase().contains("free")) {
                return R.drawable.server_free;
            } else if (serviceName.toLowerCase().contains("kooraroo")) {
                return R.drawable.server_kooraroo;
            } else if (serviceName.toLowerCase().contains("lacie")) {
                return R.drawable.server_lacie;
            } else if (serviceName.toLowerCase().contains("alex sample")) {
                return R.drawable.server_alex_sample;
            } else if (serviceName.toLowerCase().contains("netgear")) {
                return R.drawable.server_netgear;
            } else if (serviceName.toLowerCase().contains("playon")) {
                return R.drawable.server_playon;
            } else if (serviceName.toLowerCase().contains("plex")) {
                return R.drawable.server_plex;
            } else if (serviceName.toLowerCase().contains("pms")) {
                return R.drawable.server_pms;
            } else if (serviceName.toLowerCase().contains("serviio")) {
                return R.drawable.server_serviio;
            } else if (serviceName.toLowerCase().contains("packetvideo")) {
                return R.drawable.server_packetvideo;
            } else if (serviceName.toLowerCase().contains("microsoft")) {
                return R.drawable.server_microsoft;
            } else {
                return R.drawable.server_generic;
            }
        }
        return R.drawable.server_generic;
    }

    /**
     * Gets an icon attribute based on an external site name.
     */
    @DrawableRes
    public static int getVideoSiteIconAttr(String siteName) {
        // Names compare case-insensitively, and null or unknown names return 0, meaning no icon.
        if ("YouTube".equalsIgnoreCase(siteName)) {
            return R.drawable.site_youtube;
        } else if ("TED".equalsIgnoreCase(siteName)) {
            return R.drawable.site_ted;
        } else if ("Vimeo".equalsIgnoreCase(siteName)) {
            return R.drawable.site_vimeo;
        } else if ("Facebook".equalsIgnoreCase(siteName)) {
            return R.drawable.site_facebook;
        } else if ("Dropbox".equalsIgnoreCase(siteName)) {
            return R.drawable.site_dropbox;
        } else {
            return 0;
        }
    }

    /**
     * Gets a login icon drawable based on a login site name.
     */
    @DrawableRes
    public static int getLoginIconRes(String loginSite) {
        // Null or unmatched names return 0.
        if ("Facebook".equalsIgnoreCase(loginSite)) {
            return com.chromecast.allconnect.casttv.R.drawable.login_facebook;
        } else if ("Twitter".equalsIgnoreCase(loginSite)) {
            return com.chromecast.allconnect.casttv.R.drawable.login_twitter;
        } else if ("google".equalsIgnoreCase(loginSite)) {
            return com.chromecast.allconnect.casttv.R.drawable.login_googleplus;
        } else {
            return 0;
        }
    }

    /**
     * Load in image from a remote location, or the default resource if there is no location.
     */
    public static void loadImage(ImageView imageView, String locationUri, boolean useLoader, @DrawableRes int defaultResource) {
        // Without a URI, only the default resource is shown.
        if (locationUri == null) {
            Picasso.with(imageView.getContext()).load(defaultResource).into(imageView);
        } else {
            if (useLoader) {
                loadImageWithPlaceholder(imageView, locationUri, defaultResource);
            } else {
                if (locationUri.length() > 9) {
                    locationUri = "video:" + locationUri.substring(7);

                    Picasso.with(imageView.getContext())
                            .load(locationUri)
                            .error(defaultResource)
                            .into(imageView);
                } else {
                    Picasso.with(imageView.getContext()).load(defaultResource).into(imageView);
                }
            }
        }
    }

    /**
     * Apply placeholder while image is loaded. Load in image from the hosted location.
     * {@link ImageView#getWidth()} is used to determine image dimensions.
     */
    public static void loadImageWithPlaceholder(ImageView imageView, String locationUri, @DrawableRes int defaultResource) {
        // Loads nothing until the view has a nonzero width or height, because the request is
        // resized to the view's current size; a call made before layout leaves the view unchanged.
        // An empty or null URI loads the default resource with the same crop and resize.
        if (imageView.getWidth() > 0 || imageView.getHeight() > 0) {
            if (!TextUtils.isEmpty(locationUri)) {
                Picasso.with(imageView.getContext())
                        .load(locationUri)
                        .error(defaultResource)
                        .placeholder(defaultResource)
                        .centerCrop()
                        .resize(imageView.getWidth(), imageView.getHeight())
                        .into(imageView);
            } else {
                Picasso.with(imageView.getContext())
                        .load(defaultResource)
                        .error(defaultResource)
                        .placeholder(defaultResource)
                        .centerCrop()
                        .resize(imageView.getWidth(), imageView.getHeight())
                        .into(imageView);
            }
        }
    }

    /**
     * Loads in the media art from a remote location.
     */
    public static void loadMediaArt(ImageView imageView, MediaInfo mediaInfo, AudioDbClient audioDbClient) {
        // Only audio items are looked up, and other items leave the view as it is. The callback
        // stores the returned URL on mediaInfo before loading it.
        if (mediaInfo.getAudioMedia() != null) {
            audioDbClient.fetchAlbumArt(mediaInfo.getAudioMedia().getArtist(), mediaInfo.getAudioMedia().getAlbum(), MediaArtCallback.create(mediaInfo, imageView));
        }
    }

    /**
     * Apply media art to the ImageView
     */
    static void applyMediaArt(MediaInfo mediaInfo, ImageView imageView, String artUri) {
        mediaInfo.setArtworkUri(artUri);
        loadImageWithPlaceholder(imageView, artUri, com.chromecast.allconnect.casttv.R.drawable.default_album_art);
    }

    /**
     * Loads in the album art from a remote location.
     */
    public static void loadAlbumArt(final ImageView imageView, final AlbumInfo albumInfo, AudioDbClient audioDbClient) {
        // Passes the album's description and title in the positions where loadMediaArt passes
        // artist and album.
        audioDbClient.fetchAlbumArt(albumInfo.getDescription(), albumInfo.getTitle(), new AudioDbClient.AlbumArtListener() {
            @Override
            public void onAlbumArt(String albumArtUrl) {
                // The URL is stored on albumInfo before the image loads, so later readers of the
                // album see it.
                albumInfo.setArtUrl(albumArtUrl);
                loadImageWithPlaceholder(imageView, albumArtUrl, com.chromecast.allconnect.casttv.R.drawable.default_album_art);
            }
        });
    }

    /**
     * Loads in the artist art from a remote location.
     */
    public static void loadArtWithFallback(final ImageView imageView, String name, AudioDbClient audioDbClient) {
        audioDbClient.fetchArtistThumb(name, new AudioDbClient.ArtistThumbListener() {

            @Override
            public void onArtistThumb(String ingArt) {
                // An empty URL falls through to the default artist art inside
                // loadImageWithPlaceholder.
                loadImageWithPlaceholder(imageView, ingArt, R.drawable.default_artist_art);
            }
        });
    }

    /**
     * Uses the same size test that loadImageWithPlaceholder applies before loading.
     */
    public static boolean isLaidOut(@NonNull View view) {
        return view.getWidth() > 0 || view.getHeight() > 0;
    }

    public static int getRemoveAdsIconRes(String sku, final Context context, boolean active) {
        int icon = 0;
        // sku must be non-null, and any sku other than the remove-ads string gives 0.
        if (sku.equals(context.getString(com.chromecast.allconnect.casttv.R.string.remove_ads_sku))) {
            icon = active ? com.chromecast.allconnect.casttv.R.drawable.purchase_remove_ads_active
                    : com.chromecast.allconnect.casttv.R.drawable.purchase_remove_ads;
        }
        return icon;
    }
}
