/*
 * Picasso request handler for URIs with the "video" scheme. It builds a small thumbnail frame from
 * the local video file named by the URI path and returns it as a bitmap marked as loaded from
 * disk.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * An implementation of {@link com.squareup.picasso.RequestHandler} for video files.
 */
public class VideoThumbnailHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        return "video".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int requestPriority) {
        // Create a thumbnail of the video
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        return new RequestHandler.Result(frame, Picasso.LoadedFrom.DISK);
    }
}
