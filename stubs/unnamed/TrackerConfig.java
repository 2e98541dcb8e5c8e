// Stand-in for the vendor analytics SDK's tracker configuration (read from an XML resource in the SDK).
package unnamed;

public class TrackerConfig {
    private final String trackingId;

    public TrackerConfig(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
