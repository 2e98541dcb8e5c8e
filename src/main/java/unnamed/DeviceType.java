/*
 * Device kinds that key CastManager's filter; MEDIASERVER marks media servers.
 */
package unnamed;

public enum DeviceType {
    DLNA,
    AIRPLAY,
    CHROMECAST,
    MEDIASERVER,
    FIRETV,
    ALLCONNECT_RECEIVER,
    ROKU;
}
