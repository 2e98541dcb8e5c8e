// Stand-in for the vendor cast SDK's bitmap fetch task: loads an image URL off the main thread,
// optionally scaled down to a size, and hands the bitmap to its callback on the main thread.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes the URL on the thread pool; when both target sizes are positive, it only
 * shrinks and keeps the aspect ratio (800x600 into 400x400 gives 400x300); any failure hands null
 * to the callback.
 */
public class BitmapLoaderTask extends AsyncTask<Uri, Void, Bitmap> {

    public interface TaskCallback {
        void onPostExecute(Bitmap bitmap);
    }

    public static class TaskFactory {
        public BitmapLoaderTask create(Context context, TaskCallback callback) {
            return new BitmapLoaderTask(0, 0, callback);
        }

        public BitmapLoaderTask createScaled(Context context, int width, int height, boolean ignored, TaskCallback callback) {
            return new BitmapLoaderTask(width, height, callback);
        }
    }

    private final int width;
    private final int height;
    private final TaskCallback callback;

    BitmapLoaderTask(int width, int height, TaskCallback callback) {
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public void fetch(Uri uri) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, uri);
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris.length == 0 || uris[0] == null) {
            return null;
        }
        try (InputStream in = new URL(uris[0].toString()).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && width > 0 && height > 0) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                if (scale < 1f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onPostExecute(bitmap);
        }
    }
}
