/*
 * Display contract for a detail screen: toggles progress, shows details with a drawable resource
 * and optional MediaInfo, playlists, thumbnails and items, sets title and subtitle, and handles
 * back.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface DetailPanel {


    void showProgress();

    void hideProgress();

    void showDetails(String title, String subtitle, @DrawableRes int resId, @Nullable MediaInfo mediaInfo);

    void showPlaylist(final WifiException playlistInfo);

    void showThumbnail(String title, @DrawableRes int iconId, String id, boolean addIndent);

    void showItem(ContextException message);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void onBack();
}
