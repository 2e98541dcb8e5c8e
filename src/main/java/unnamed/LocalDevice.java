/*
 * Presents the phone itself as a Device. It has a fixed id, name and address, supports audio,
 * video and image, always reports connected, never reports ready, and has no device type.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class LocalDevice implements Device {
    /**
     * Double-brace initialisation creates an anonymous HashSet subclass. Every caller gets this
     * same instance, so a change made by one caller is seen by all.
     */
    private final Set<MediaType2> mediaTypes = new HashSet<MediaType2>() {{
        add(MediaType2.AUDIO);
        add(MediaType2.VIDEO);
        add(MediaType2.IMAGE);
    }};

    @Override
    public String getId() {
        return "";
    }

    @Override
    public String getDeviceName() {
        return "Local Device";
    }

    /**
     * The password is ignored.
     */
    @Override
    public void setPassword(String password) {
    }

    @Override
    public String getAddress() {
        return "LOCAL_DEVICE_ID";
    }

    @Override
    public DeviceType getType() {
        // No DeviceType is set, so callers must handle null.
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        return mediaTypes;
    }
}
