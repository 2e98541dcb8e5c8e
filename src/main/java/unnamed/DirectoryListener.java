/*
 * Callback that takes either a DirectoryInfo result or an int error code.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

/**
 * Gets directory containers
 */
public interface DirectoryListener {
    void onDirectoryInfo(DirectoryInfo info);

    void onError(int error);
}
