/*
 * Ties one view holder and one media item to a popup menu listener, so that each clicked menu item
 * is handed, together with both, to the static
 * FileBrowserFragment.ItemViewHolder.dispatchMediaItem.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Forwards popup menu clicks on a media item to FileBrowserFragment.ItemViewHolder.dispatchMediaItem.
 */
public final class MediaMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final FileBrowserFragment.ItemViewHolder fragment;

    private final MediaInfo media;

    private MediaMenuItemClickListener(FileBrowserFragment.ItemViewHolder fragment, MediaInfo media) {
        this.fragment = fragment;
        this.media = media;
    }

    /**
     * Each call builds a new listener holding the given holder and media item.
     */
    public static PopupMenu.OnMenuItemClickListener create(FileBrowserFragment.ItemViewHolder fragment,
            MediaInfo media) {
        return new MediaMenuItemClickListener(fragment, media);
    }

    @Override public boolean onMenuItemClick(MenuItem menuItem) {
        // The boolean from dispatchMediaItem is returned unchanged, and PopupMenu takes true to
        // mean the click was handled.
        return FileBrowserFragment.ItemViewHolder.dispatchMediaItem(fragment, media, menuItem);
    }
}
