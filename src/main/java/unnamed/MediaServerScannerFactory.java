/*
 * Creates one MediaServerScanner per device and listener; constructing the scanner starts its
 * library scan immediately.
 */
package unnamed;

public class MediaServerScannerFactory extends ContentManagerFactory {

    @Override
    protected MediaServerScanner createManager(Device deviceInfo, MediaStatusListener listener) {
        return new MediaServerScanner(deviceInfo, listener);
    }
}
