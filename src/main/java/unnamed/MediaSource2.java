package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Implementation for containing and handling either single or list of media content
 */
public interface MediaSource2 {

    /**
     * Reports whether this source holds usable content.
     */
    boolean isValid();

    /**
     * Returns media info
     * @return MediaInfo object
     */
    MediaInfo getMediaInfo();

    /**
     * Returns list of media items
     * @return List of Device objects
     */
    List<Device> getMediaItems();

}
