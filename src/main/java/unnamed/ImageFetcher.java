package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralnedex.android.gms.cast.framework.media.ImageHints;

/**
 * {@link ImageFetcher} loads a bitmap for a {@link Uri} and
 * notifies a listener when it is done.
 */
public class ImageFetcher implements BitmapLoaderTask.TaskCallback {
    private final Context context;
    private final ImageHints hints;
    private OnBitmapLoadedListener listener;
    private BitmapLoaderTask task;
    private Uri imageUri;
    private Bitmap mBitmap;
    private boolean loaded;
    private BitmapLoaderTask.TaskFactory taskFactory;

    public interface OnBitmapLoadedListener {
        public void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Constructs an ImageFetcher object with default {@code ImageHints}.
     */
    public ImageFetcher(Context applicationContext) {
        this(applicationContext, new ImageHints(-1, 0, 0));
    }

    /**
     * Constructs an ImageFetcher object with the given {@code ImageHints}.
     */
    public ImageFetcher(Context applicationContext, @NonNull ImageHints defaultImageHints) {
        context = applicationContext;
        hints = defaultImageHints;
        taskFactory = new BitmapLoaderTask.TaskFactory();
        reset();
    }

    /**
     * Cancels any running task and clears the loaded image.
     */
    private void reset() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        imageUri = null;
        mBitmap = null;
        loaded = false;
    }

    /**
     * Sets the OnBitmapLoadedListener. The Bitmap of the image
     * will be notified to clients through this listener.
     */
    public void setListener(OnBitmapLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the image from the given {@code Uri}. When the image
     * is loaded, {@code OnBitmapLoadedListener} will be notified.
     * Returns true if there is nothing left to load.
     */
    public boolean loadImage(Uri uri) {
        if (uri == null) {
            reset();
            return true;
        }

        // The same uri does not restart the load. It returns true once onPostExecute has run and
        // false while the load is still in flight.
        if (uri.equals(imageUri)) {
            return loaded;
        }

        // Cancels any previous task and clears the old bitmap before the new uri is stored.
        reset();
        imageUri = uri;

        // Create the task, with the size from the hints when both are set.
        if (hints.getWidth() == 0 || hints.getHeight() == 0) {
            task = taskFactory.create(context, this);
        } else {
            task = taskFactory.createScaled(context, hints.getWidth(), hints.getHeight(), false, this);
        }

        // Run the image fetching task.
        task.fetch(imageUri);
        // False means the listener has not been called yet for this uri.
        return false;
    }

    public void clear() {
        reset();
        // Unlike reset, clear also drops the listener, so a later result notifies no one.
        listener = null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        // The result is stored and loaded is set even when it is null. This happens before the
        // listener runs, so loadImage for the same uri returns true from inside the callback.
        mBitmap = result;
        loaded = true;
        if (listener != null) {
            listener.onBitmapLoaded(mBitmap);
        }
        task = null;
    }

}
