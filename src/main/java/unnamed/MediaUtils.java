/*
 * Static helpers that read values out of cast media objects: an image URL by position and a Locale
 * built from a track's language tag.
 */
package unnamed;

import android.annotation.TargetApi;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.MediaTrack;

import java.util.Locale;

public class MediaUtils {
    /**
     * Returns null when mediaInfo, its metadata or its image list is missing, or when index is
     * past the end; for example, index 2 with two images gives null.
     */
    public static Uri getImageUrl(MediaInfo mediaInfo, int index) {
        Uri uri = null;
        if(mediaInfo != null) {
            MediaMetadata metadata = mediaInfo.fr();
            if(metadata != null && metadata.eP() != null && metadata.eP().size() > index) {
                uri = metadata.eP().get(index).getUrl();
            }
        }
        return uri;
    }

    @TargetApi(21)
    public static Locale getLocale(@NonNull MediaTrack mediaTrack) {
        Locale locale = null;
        if(mediaTrack.getLanguage() != null) {
            if(PlatformVersions.isAtLeastLollipop()) {
                locale = Locale.forLanguageTag(mediaTrack.getLanguage());
            } else {
                // Older platforms split on hyphens by hand and keep at most two parts, so "en-US"
                // becomes Locale("en", "US") and "en" becomes Locale("en").
                String[] split = mediaTrack.getLanguage().split("-");
                if(split.length == 1) {
                    locale = new Locale(split[0]);
                } else {
                    locale = new Locale(split[0], split[1]);
                }
            }
        }
        return locale;
    }
}
