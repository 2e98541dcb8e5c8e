/*
 * Browses a DLNA media server's ContentDirectory service through jUPnP and turns the DIDL results
 * into DirectoryInfo and MediaInfo objects delivered to listeners. browseRoot builds a root
 * DirectoryInfo with id "0" and path "/". browseDirectory starts at offset 0, and
 * browseDirectoryPage sends one asynchronous Browse action for direct children of at most
 * maxBrowseCount entries. The response callback adds the page's containers and items to the
 * DirectoryInfo and requests the next page while the server's declared child count is not yet
 * reached; otherwise it reports the directory and completion code 1. Pending Futures are kept in
 * browseTasks, keyed by directory, until a response or failure removes them.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class ContentBrowser {
    final String TAG = this.getClass().getSimpleName();
    /**
     * Page size for every Browse request, including follow-up pages.
     */
    final long maxBrowseCount = 999 ;
    private static ContentBrowser instance;

    static {
        // Registers the provider when this class is first loaded, so ScannerHolder hands out
        // this singleton.
        ScannerHolder.setInstance(new ContentBrowserProvider());
    }

    /**
     * Browse tasks published to the DMS, keyed by the directory being browsed
     */
    Map<DirectoryInfo, Future> browseTasks = Collections.synchronizedMap(new HashMap<DirectoryInfo, Future>());

    /**
     * Set to the number of entries collected before each follow-up page request and reset to -1
     * when a directory finishes.
     */
    private long lastResultCount = -1;


    private ContentBrowser() {
    }

    /**
     * Creates the single instance on first call and returns it afterwards.
     */
    static ContentBrowser getInstance() {
        if (instance == null) {
            instance = new ContentBrowser();
        }
        return instance;
    }


    /**
     * Checks the arguments, then browses a synthetic root directory owned by the device's address.
     */
    public void browseRoot(final MediaListener mediaListener, final DirectoryListener dirListener, final Device device) throws ContextException {

        if ((dirListener == null && mediaListener == null)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "null listeners");
        }

        if (device == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);
        }

        if (!(device.getType() == DeviceType.MEDIASERVER)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        // "0" is the ContentDirectory root object id; the root has no parent id and the path "/",
        // which the path building in the callback treats specially.
        DirectoryInfo.DirectoryInfoBuilder builder = new DirectoryInfo.DirectoryInfoBuilder("0", null, "Root", SourceType.DMS, "/").withOwnerId(device.getAddress());
        final DirectoryInfo directoryInfo = builder.build();

        browseDirectory(mediaListener, dirListener, directoryInfo, device);
    }

    /**
     * Starts at offset 0. Later pages are requested by the response callback, not by this method.
     */
    public void browseDirectory(final MediaListener mediaListener, final DirectoryListener dirListener, final DirectoryInfo directoryInfo, final Device device) throws ContextException {
        if ((dirListener == null && mediaListener == null)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "null listeners");
        }

        if (device == null || directoryInfo == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS);
        }

        if (!(device.getType() == DeviceType.MEDIASERVER)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device given is not DMS");
        }

        try {

            browseDirectoryPage(mediaListener, dirListener, directoryInfo, device, 0, maxBrowseCount);
        } catch (ContextException e) {
            throw e;
        }

    }

    /**
     * Queues one Browse action and returns; results, completion and errors arrive later through
     * the listeners. Either listener may be null, but not both.
     */
    public void browseDirectoryPage(final MediaListener mediaListener, final DirectoryListener dirListener, final DirectoryInfo directoryInfo, final Device device, long start, final long count) throws ContextException {

        if ((dirListener == null && mediaListener == null)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "directoryListener is null");
        }

        if (directoryInfo == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "directoryInfo is null");
        }
        if (device == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device info is null");
        }

        if (!(device.getType() == DeviceType.MEDIASERVER)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device is not DMS device");
        }

        // The device must be a ManagedDevice wrapping a DlnaDevice that wraps a ClingDevice. Each level
        // is checked in turn so that the failing level gets its own message.
        if (((ManagedDevice) device).getDevice() == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "no remote device in DMS device");
        }

        if (!(((ManagedDevice) device).getDevice() instanceof DlnaDevice)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "no DLNA device in DMS device");
        }

        if (!(((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice() instanceof org.jupnp.model.meta.Device)) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "no cling device in DMS device");
        }

        // Unwraps the jUPnP device that carries the ContentDirectory service.
        org.jupnp.model.meta.Device clingDevice = ((DlnaDevice) ((ManagedDevice) device).getDevice()).getDevice();

        if (clingDevice == null) {

            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "device is empty");
        }

        // Gets control point
        ControlPoint controlPoint = SessionFactory.getInstance().createSession().getControlPoint();

        // find cds entry service
        Service upnpService = clingDevice.findService(new UDAServiceType("ContentDirectory"));

        // Falls back to a lookup by service id when the lookup by service type finds nothing.
        if (upnpService == null)
            upnpService = clingDevice.findService(new ServiceId("schemas-upnp-org", "ContentDirectory"));

        if (upnpService == null) {
            throw new ContextRuntimeException(ErrorCode.UPNPSERVICE_NOT_READY, "could not find cds service in DMS");
        }

        // These action checks only log; the browse proceeds either way.
        if (upnpService.getAction("Search") != null) {
            Logger.info("Search action found");
        }

        if (upnpService.getAction("Browse") != null) {
            Logger.info("Browse action found");
        }

        if (upnpService.getAction("randomAction") != null) {
            Logger.error("Found random action!");
        }

        // Offset of this page, captured for the callback; the paging check compares it with the
        // count collected so far.
        final long pageStart = start;
        // Holding the browseTasks lock across execute and put makes a callback on another thread
        // wait in received or failure until the Future is stored, so its remove finds the entry.
        synchronized (browseTasks) {
            // Requests direct children with every property ("*"), starting at start, at most count
            // entries, and no sort criteria.
            Future future = controlPoint.execute(new Browse(upnpService, directoryInfo.getID(), BrowseFlag.DIRECT_CHILDREN, "*", start, count, null) {

                @Override
                public void received(ActionInvocation invocation, DIDLContent response) {

                    // The task is removed before any listener runs, so a follow-up page can
                    // register a new task for the same directory.
                    synchronized (browseTasks) {
                        browseTasks.remove(directoryInfo);
                        Logger.info("Browse succeed, removed task from map, now task num:" + browseTasks.size());
                    }
                    Map<Integer, MediaInfo> mediaInfos = new HashMap<Integer, MediaInfo>();
                    Map<String, DirectoryInfo> directoryInfos = new HashMap<String, DirectoryInfo>();

                    // Each container becomes a child DirectoryInfo; its parent id is this
                    // directory's id, which callers compare with "0" to find root children.
                    for (int i = 0; i < response.getContainers().size(); i++) {

                        Container container = response.getContainers().get(i);

                        String path;

                        // Path examples: a null parent path gives "/Music", the root path "/"
                        // gives "/Music", and a parent path "/Music" gives "/Music/Albums".
                        if (directoryInfo.getPath() == null) {

                            path = "/" + container.getTitle();

                        } else {

                            if (directoryInfo.getPath().equals("/")) {
                                path = directoryInfo.getPath() + container.getTitle();

                            } else {
                                path = directoryInfo.getPath() + "/" + container.getTitle();
                            }
                        }
                        // A missing child count becomes 0.
                        DirectoryInfo childDirectory = new DirectoryInfo.DirectoryInfoBuilder(container.getId(), directoryInfo.getID(), container.getTitle(), SourceType.DMS, path).withChildCount(container.getChildCount() == null ? 0 : container.getChildCount().intValue()).withOwnerId(device.getAddress()).build();

                        if (container.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {

                            childDirectory.setArtworkPath(((URI) container.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class)).toString());
                        }

                        directoryInfos.put(childDirectory.getID(), childDirectory);

                    }

                    // Containers go onto the same directoryInfo object that any follow-up page
                    // request reuses, so the sizes read below cover every page seen so far.
                    directoryInfo.addSubdirectories(directoryInfos);

                    for (int i = 0; i < response.getItems().size(); i++) {

                        Item mediaItem = response.getItems().get(i);

                        MediaInfo info = null;
                        // Returns null for items that are not audio, image or video; those are
                        // skipped.
                        info = toMediaInfo(mediaItem);

                        if (info == null)
                            continue;

                        if (mediaListener != null) {

                            // Items are reported one by one as they are converted, before the
                            // directory itself completes.
                            mediaListener.onMediaInfo(info);

                        }
                        // Keyed by MediaInfo id; duplicate ids within one page keep the last item.
                        mediaInfos.put(info.getId(), info);
                    }
                    directoryInfo.addMediaItems(mediaInfos);

                    // Requests another page only if fewer entries than the declared child count
                    // are held, at least one is held, and this page added entries beyond its start
                    // offset. Example with childCount 2500 and page size 999: after page 0 there
                    // are 999 entries, so the next page starts at 999; then 1998; the third page
                    // brings the total to 2500 and the directory completes. A page that adds
                    // nothing leaves the total equal to pageStart and ends the paging.
                    if (directoryInfo.getChildCount() > directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size() && directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size() != 0 && pageStart < directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size()) {

                        Logger.info("result size exceeds maximum, browse " + directoryInfo.getTitle() + " again, childCount:" + directoryInfo.getChildCount() + ", last item count is:" + pageStart + ", now have:" + (directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size()));
                        lastResultCount = directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size();
                        try {

                            // The next page starts at the number of entries already held.
                            browseDirectoryPage(mediaListener, dirListener, directoryInfo, device, directoryInfo.getMediaItems().size() + directoryInfo.getSubdirectories().size(), maxBrowseCount);

                        } catch (ContextException e) {
                            // Code 4 reports a failed request to both listeners.
                            if (mediaListener != null) {
                                mediaListener.onError(4);
                            }
                            if (dirListener != null) {
                                dirListener.onError(4);
                            }
                            Logger.error("Error: " + e.getErrorInfo() + " " + e.getErrorMessage());
                        }

                    } else {
                        lastResultCount = -1;
                        // Completion is reported only when a directory listener is present.
                        // onDirectoryInfo runs before onError(1), so MediaServerBrowser updates
                        // its expected count before it counts the completion.
                        if (dirListener != null) {

                            dirListener.onDirectoryInfo(directoryInfo);
                            // onError(1) signals that this directory is finished, not an error.
                            dirListener.onError(1);
                            if (mediaListener != null) {
                                mediaListener.onError(1);
                            }
                        }
                    }
                }

                // Progress updates are only logged.
                @Override
                public void updateStatus(Browse.Status failure) {
                    Logger.info(failure.getDefaultMessage());

                }

                // On failure the task is removed and both listeners receive code 4. The exception
                // below is raised on the callback's thread, not to the caller of
                // browseDirectoryPage.
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse actionFailure, String str) {
                    Logger.info("browse failed:"+str);
                    synchronized (browseTasks) {
                        browseTasks.remove(directoryInfo);
                        Logger.info("Browse failed, removed task from map, now task num:" + browseTasks.size());
                    }
                    if (mediaListener != null) {
                        mediaListener.onError(4);
                    }
                    if (dirListener != null) {
                        dirListener.onError(4);
                    }

                    throw new ContextRuntimeException(ErrorCode.REQUEST_FAILED);
                }

            });
            // A later page for the same directory replaces this entry under the same key.
            browseTasks.put(directoryInfo, future);
        }
    }

    /**
     * Convert a DMS MediaItem to a MediaInfo object
     *
     * @param item DMS MediaItem
     * @return MediaInfo object, null if the item is not audio, image or video
     */
    protected MediaInfo toMediaInfo(Item item) {

        // item.getClazz().getValue() selects the branch by substring: a UPnP class such as
        // "object.item.audioItem.musicTrack" takes the audio branch.
        if (item == null) {
            throw new ContextRuntimeException(ErrorCode.INVALID_ARGUMENTS, "item is null");
        }
        String resType = item.getClazz().getValue();
        if (resType == null) {
            resType = "unknown";
        }
        Date addedDate = null;
        // Only the leading yyyy-MM-dd part is parsed; an unparseable date is logged and leaves
        // addedDate null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (item.getFirstPropertyValue(DIDLObject.Property.DC.DATE.class) != null) {
            try {
                addedDate = dateFormat.parse(item.getFirstPropertyValue(DIDLObject.Property.DC.DATE.class));
            } catch (ParseException e) {

                Logger.error("parse date exception");
            }

        }
        MediaInfo.MediaInfoBuilder builder = null;

        if (resType.contains("audio")) {
            String artworkUri;
            // Artwork comes from the albumArtURI property, otherwise from the first resource whose
            // protocol info mentions JPEG_TN, otherwise it stays null.
            if (item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) == null) {
                artworkUri = null;
                for (int j = 0; j < item.getResources().size(); j++) {

                    if (item.getResources().get(j).getProtocolInfo().getAdditionalInfo().contains("JPEG_TN")) {
                        artworkUri = item.getResources().get(j).getValue();
                        break;
                    }
                }
            } else {
                artworkUri = ((URI) item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class)).toString();
            }
            String mimeType = null;
            Res correctRes = null;
            // Picks the first resource whose content format contains "audio". When none matches,
            // mimeType holds the last format examined and the URL becomes "unknown".
            for (int i = 0; i < item.getResources().size(); i++) {

                if (item.getResources().get(i) != null && item.getResources().get(i).getProtocolInfo() != null && item.getResources().get(i).getProtocolInfo().getContentFormat() != null) {

                    mimeType = item.getResources().get(i).getProtocolInfo().getContentFormat().toString();
                    if (mimeType != null) {

                        if (mimeType.contains("audio")) {
                            correctRes = item.getResources().get(i);
                            break;
                        }
                    }
                }
            }
            // parseDuration returns seconds, so the duration is stored in milliseconds; a missing
            // resource or size gives 0.
            builder = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.DMS, correctRes == null ? "unknown" : correctRes.getValue(), mimeType == null ? "unknown" : mimeType).withAlbum(item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class)).withArtist(item.getCreator()).withDateAdded(addedDate).withArtworkUri(artworkUri).withDuration(correctRes == null ? 0 : parseDuration(correctRes.getDuration()) * 1000).withLabel(correctRes == null ? "unknown" : correctRes.getValue()).withSize(correctRes == null ? 0 : correctRes.getSize() == null ? 0 : correctRes.getSize()).withTitle(item.getTitle());

        } else if (resType.contains("image")) {
            String artworkUri;
            if (item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) == null) {
                artworkUri = null;
                for (int j = 0; j < item.getResources().size(); j++) {

                    if (item.getResources().get(j).getProtocolInfo().getAdditionalInfo().contains("JPEG_TN")) {
                        artworkUri = item.getResources().get(j).getValue();
                        break;
                    }
                }
            } else {
                artworkUri = ((URI) item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class)).toString();
            }

            // Images with no separate artwork use their first resource's URL as artwork.
            if (artworkUri == null) {
                artworkUri = item.getFirstResource().getValue();
            }
            String mimeType = null;
            Res correctRes = null;
            for (int i = 0; i < item.getResources().size(); i++) {

                if (item.getResources().get(i) != null && item.getResources().get(i).getProtocolInfo() != null && item.getResources().get(i).getProtocolInfo().getContentFormat() != null) {

                    mimeType = item.getResources().get(i).getProtocolInfo().getContentFormat().toString();
                    if (mimeType != null) {

                        if (mimeType.contains("image")) {
                            correctRes = item.getResources().get(i);
                            break;
                        }
                    }
                }
            }

            // Images carry no duration and no artist.
            builder = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, SourceType.DMS, correctRes == null ? "unknown" : correctRes.getValue(), mimeType == null ? "unknown" : mimeType).withArtworkUri(artworkUri).withLabel(correctRes == null ? "unknown" : correctRes.getValue()).withDateAdded(addedDate).withAlbum(item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class)).withSize(correctRes == null ? 0 : correctRes.getSize() == null ? 0 : correctRes.getSize()).withTitle(item.getTitle());

        } else if (resType.contains("video")) {
            String artworkUri;
            if (item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) == null) {
                artworkUri = null;
                for (int j = 0; j < item.getResources().size(); j++) {

                    if (item.getResources().get(j).getProtocolInfo().getAdditionalInfo().contains("JPEG_TN")) {

                        Logger.info("found jpeg_tn thumbnail");
                        artworkUri = item.getResources().get(j).getValue();
                        break;
                    }
                }
            } else {
                artworkUri = ((URI) item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class)).toString();
            }

            String mimeType = null;
            Res correctRes = null;
            for (int i = 0; i < item.getResources().size(); i++) {

                if (item.getResources().get(i) != null && item.getResources().get(i).getProtocolInfo() != null && item.getResources().get(i).getProtocolInfo().getContentFormat() != null) {

                    mimeType = item.getResources().get(i).getProtocolInfo().getContentFormat().toString();
                    if (mimeType != null) {

                        if (mimeType.contains("video")) {
                            correctRes = item.getResources().get(i);
                            break;
                        }
                    }
                }
            }

            // Videos carry a duration in milliseconds but no album or artist.
            builder = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.DMS, correctRes == null ? "unknown" : correctRes.getValue(), mimeType == null ? "unknown" : mimeType).withDuration(correctRes == null ? 0 : parseDuration(correctRes.getDuration()) * 1000).withArtworkUri(artworkUri).withDateAdded(addedDate).withLabel(correctRes == null ? "unknown" : correctRes.getValue()).withSize(correctRes == null ? 0 : correctRes.getSize() == null ? 0 : correctRes.getSize()).withTitle(item.getTitle());
        }
        // null means the item's class matched none of the three media types.
        return builder == null ? null : builder.build();

    }

    /**
     * Get media item duration in seconds.
     *
     * @param str duration in String "hh:mm:ss.SSS"
     * @return duration in seconds, 0 if failed to parse the string
     */
    protected int parseDuration(String str) {
        // Returns 0 for null, for any string that does not split into exactly three parts, and for
        // non-numeric parts. Example: "0:03:25.500" gives 0*3600 + 3*60 + 25.5 = 205.5, truncated
        // to 205.
        int duration = 0;

        if (str != null) {
            String[] value = str.split(":");
            if (value.length == 3) {
                try {
                    double hours = Double.parseDouble(value[0]);
                    double minutes = Double.parseDouble(value[1]);
                    double seconds = Double.parseDouble(value[2]);
                    duration = (int) (seconds + (hours * 3600.0 + minutes * 60.0));
                } catch (NumberFormatException e) {
                    Logger.error("format of duration is wrong:" + str);
                }
            }
        }

        return duration;
    }

}
