/*
 * Extends MediaView for browsing a library: it shows a directory list, one directory with a set of
 * shown types and an items flag, or a media item with its StreamToken, and sets breadcrumb, sort,
 * filter and empty-state text.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.Set;

public interface LibraryView extends MediaView {

    void showDirectories(final List<DirectoryInfo> items);

    void onDirectoryOpened(int x, StreamToken token);

    void showDirectory(DirectoryInfo info, Set<Object> showType, boolean allowItems);

    void showMedia(MediaInfo info, StreamToken streamToken);

    void setBreadcrumb(String path);

    void setSortLabel(String sortType);

    void setFilterLabel(String filterLabel);

    void setEmptyText(String text);

    void onTokenUpdated(StreamToken streamToken);

    void showError(MessageException e);

    void showMediaInfo(MediaInfo info);
}
