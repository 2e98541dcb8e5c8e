/*
 * Display contract for a media list panel: progress toggling, artist, album and genre rows as
 * title and subtitle pairs, thumbnails, playlists, items, errors, messages, header and footer
 * text, and clearing items.
 */
package unnamed;

import android.support.annotation.DrawableRes;

public interface MediaPanel {


    void showProgress();

    void hideProgress();

    void showArtist(String title, String subtitle);

    void showAlbum(String title, String subtitle);

    void showGenre(String title, String subtitle);

    void showThumbnail(String title, @DrawableRes int iconId, String id, boolean addIndent);

    void showPlaylist(WifiException playlist);

    void showError(final MessageException message);

    void showItem(ContextException message);

    void setHeader(String header);

    void setFooter(String footer);

    void showMessage(final String message);

    void clearItems();
}
