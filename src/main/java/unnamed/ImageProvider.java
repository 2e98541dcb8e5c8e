/*
 * Picks an image from media metadata and exposes that choice through a binder stub. The stub's
 * calls forward to the outer provider's getImage overloads.
 */
package unnamed;

import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.framework.media.ImageHints;
import com.ralnedex.android.gms.common.images.WebImage;

/**
 * Picks images from media metadata; exposed through a binder stub.
 */
public class ImageProvider {
    /**
     * One stub is created per provider; its calls all route back to this instance.
     */
    private final IImagePicker stub = new Stub();

    public ImageProvider() {
    }

    /**
     * Both overloads ignore the hints or type argument and return the first image in the list.
     * They return null when the metadata, its image list, or the list's contents are missing.
     */
    public WebImage getImage(MediaMetadata metadata, ImageHints hints) {
        if (metadata == null || metadata.eP() == null || metadata.eP().isEmpty()) {
            return null;
        }
        return metadata.eP().get(0);
    }

    public WebImage getImage(MediaMetadata metadata, int type) {
        if (metadata == null || metadata.eP() == null || metadata.eP().isEmpty()) {
            return null;
        }
        return metadata.eP().get(0);
    }

    /**
     * Binder-facing adapter; the hints call maps to the hints overload, the plain call to the type
     * overload.
     */
    class Stub extends IImagePicker.Stub {
        private Stub() {
        }

        @Override
        public WebImage getImage(MediaMetadata metadata, int type) {
            return ImageProvider.this.getImage(metadata, type);
        }

        @Override
        public WebImage getImageWithHints(MediaMetadata metadata, ImageHints hints) {
            return ImageProvider.this.getImage(metadata, hints);
        }

        @Override
        public int getVersionCode() {
            return 10260208;
        }

        @Override
        public BitmapTaskCallback getBinderWrapper() {
            // Wraps the outer ImageProvider itself, not this stub.
            return ObjectWrapper.wrap(ImageProvider.this);
        }
    }
}
