/*
 * Adapts ContentBridge's abstract operations to the DispatchProvider singleton. getHandle supplies
 * the provider, and each override forwards its arguments unchanged to the matching provider
 * method, which validates them and routes by source.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * Connects ContentBridge calls to the DispatchProvider.
 */
final class DispatchBinder extends ContentBridge {

    @Override
    protected DispatchProvider getHandle() {
        // The provider returned here is what callers pass back as the session argument of the
        // other methods.
        return DispatchProvider.getInstance();
    }

    @Override
    protected void requestAction(DispatchProvider session, String appKey, String appSecret, String accessToken,
                                 ActionCallback callback) {
        // The provider rejects a null or empty value in any of these arguments.
        session.addRemoteListener(appKey, appSecret, accessToken, callback);
    }

    @Override
    protected void browseContainer(DispatchProvider session, DirectoryListener callback, SourceType source,
                                   boolean cacheable){
        session.dispatchSourceRequest(callback, source, cacheable);
    }

    @Override
    protected void browseDirectory(DispatchProvider session, DirectoryListener callback, DirectoryInfo directory,
                                   boolean cacheable) {
        session.dispatchDirectoryRequest(callback, directory, cacheable);
    }

    @Override
    protected void playMedia(DispatchProvider session, MediaListener callback, MediaInfo subtrack) {
        session.dispatchMediaRequest(callback, subtrack);
    }
}
