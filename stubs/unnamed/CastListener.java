// Stand-in for the vendor cast framework's session listener of device events (volume, app status, disconnect).
package unnamed;

public abstract class CastListener {
    public void onVolumeChanged() {
    }

    public void onApplicationStatusChanged() {
    }

    public void onApplicationDisconnected(int statusCode) {
    }
}
