/*
 * DirectoryListener whose methods do nothing, so subclasses override only the callbacks they need.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

public abstract class DirectoryListenerAdapter implements DirectoryListener {

    @Override
    public void onDirectoryInfo(DirectoryInfo directoryInfo) {
    }

    @Override
    public void onError(int error) {
    }
}
