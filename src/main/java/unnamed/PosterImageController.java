package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.framework.media.CastMediaOptions;
import com.ralnedex.android.gms.cast.framework.media.ImageHints;
import com.ralnedex.android.gms.common.images.WebImage;

/**
 * A controller that updates the image in the view and toggles the visibility of the view and the placeholder.
 */
public class PosterImageController extends CastControllerAdapter {
    private final ImageView imageView;
    private final Bitmap placeholderBitmap;
    private final View placeholderView;
    private final ImageFetcher imageLoader;
    private final ImageProvider imageProvider;
    private final ImageHints imageHints;

    /**
     * Creates a controller for synchronizing an {@link ImageView} with the current media image.
     *
     * @param imageView The image view
     * @param context The context
     * @param imageHints The image hints
     * @param placeholderId The resource id of the placeholder image, or 0 for none
     * @param placeholderView The placeholder view
     */
    public PosterImageController(ImageView imageView, Context context, @NonNull ImageHints imageHints, int placeholderId, View placeholderView) {
        this.imageView = imageView;
        this.imageHints = imageHints;
        // Decoded once here; 0 means no placeholder bitmap, leaving the image view's current
        // content in showPlaceholder.
        this.placeholderBitmap = placeholderId != 0 ? BitmapFactory.decodeResource(context.getResources(), placeholderId) : null;
        this.placeholderView = placeholderView;

        CastMediaOptions options = CastContext.getSharedInstance(context).getCastOptions().getCastMediaOptions();
        // Without media options there is no provider, and getImageUri always uses the index-0
        // fallback.
        this.imageProvider = options != null ? options.getImagePicker() : null;
        // Uses the application context so the loader does not hold the caller's context.
        this.imageLoader = new ImageFetcher(context.getApplicationContext());
    }

    /**
     * Returns the image URL suggested by the {@link ImageProvider}. If the provider is undefined or returns no URL, falls back on the image at index 0 of the media info.
     */
    private Uri getImageUri(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return null;
        }

        // Use the image provider if one is defined.
        if (imageProvider != null) {
            WebImage image = imageProvider.getImage(mediaInfo.fr(), imageHints);
            // The provider result is used only when both the image and its URL are non-null.
            if (image != null && image.getUrl() != null) {
                return image.getUrl();
            }
        }

        // Fall back to the image at index 0.
        return MediaUtils.getImageUrl(mediaInfo, 0);
    }

    /**
     * Synchronizes the image and placeholder visibility with the current connectivity and media state.
     */
    private void updateState() {
        CastMediaController controller = getController();
        if (controller != null && controller.isActive()) {
            Uri imageUri = getImageUri(controller.getMediaInfo());
            if (imageUri == null) {
                showPlaceholder();
            } else {
                imageLoader.loadImage(imageUri);
            }
        } else {
            showPlaceholder();
        }
    }

    /**
     * Shows the placeholder and hides the image.
     */
    private void showPlaceholder() {
        // The views are swapped only when a placeholder view exists; otherwise the image view
        // stays visible.
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        if (placeholderBitmap != null) {
            imageView.setImageBitmap(placeholderBitmap);
        }
    }

    @Override
    public void detach() {
        // Detaching always leaves the placeholder showing.
        imageLoader.clear();
        showPlaceholder();
        super.detach();
    }

    @Override
    public void onDetached() {
        updateState();
    }

    @Override
    public void attach(CastSession session) {
        super.attach(session);
        // The listener is replaced on each attach. Null bitmaps are ignored, so the placeholder
        // stays in place.
        imageLoader.setListener(new ImageFetcher.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    if (placeholderView != null) {
                        placeholderView.setVisibility(View.INVISIBLE);
                    }

                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        // The placeholder shows first, so it stays visible until a loaded bitmap arrives.
        showPlaceholder();
        updateState();
    }
}
