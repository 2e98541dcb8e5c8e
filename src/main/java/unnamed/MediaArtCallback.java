/*
 * Album-art listener that remembers one MediaInfo and ImageView. When the lookup answers, it
 * passes both with the URL to ImageHelper.applyMediaArt, which stores the URL and loads the image.
 * Instances come only from create.
 */
package unnamed;

import android.widget.ImageView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

final class MediaArtCallback implements AudioDbClient.AlbumArtListener {
    private final MediaInfo mediaInfo;
    private final ImageView imageView;

    private MediaArtCallback(MediaInfo mediaInfo, ImageView imageView) {
        this.mediaInfo = mediaInfo;
        this.imageView = imageView;
    }

    @Override
    public void onAlbumArt(String artUrl) {
        ImageHelper.applyMediaArt(mediaInfo, imageView, artUrl);
    }

    public static AudioDbClient.AlbumArtListener create(MediaInfo mediaInfo, ImageView imageView) {
        return new MediaArtCallback(mediaInfo, imageView);
    }
}
