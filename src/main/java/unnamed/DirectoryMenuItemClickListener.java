/*
 * Ties one view holder and one directory to a popup menu listener, so that each clicked menu item
 * is handed, together with both, to the static
 * FileBrowserFragment.ItemViewHolder.dispatchDirectoryItem.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * Forwards popup menu clicks on a directory to FileBrowserFragment.ItemViewHolder.dispatchDirectoryItem.
 */
public final class DirectoryMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final FileBrowserFragment.ItemViewHolder fragment;

    private final DirectoryInfo directory;

    private DirectoryMenuItemClickListener(FileBrowserFragment.ItemViewHolder fragment,
            DirectoryInfo directory) {
        this.fragment = fragment;
        this.directory = directory;
    }

    /**
     * Each call builds a new listener holding the given holder and directory.
     */
    public static PopupMenu.OnMenuItemClickListener create(FileBrowserFragment.ItemViewHolder fragment,
            DirectoryInfo directory) {
        return new DirectoryMenuItemClickListener(fragment, directory);
    }

    @Override public boolean onMenuItemClick(MenuItem menuItem) {
        // The boolean from dispatchDirectoryItem is returned unchanged, and PopupMenu takes true
        // to mean the click was handled.
        return FileBrowserFragment.ItemViewHolder.dispatchDirectoryItem(fragment, directory, menuItem);
    }
}
