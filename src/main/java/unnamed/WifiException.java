/*
 * Checked exception carrying a Wi-Fi Reason, and its message is the reason's enum name, for
 * example WIFI_NOT_CONNECTED.
 */
package unnamed;

/**
 * Source Wifi specific errors
 */
public class WifiException extends Exception {

    public enum Reason {
        WIFI_NOT_ENABLED,
        WIFI_NOT_CONNECTED
    }

    Reason reason;

    public WifiException(Reason reason) {
        // A null reason throws NullPointerException here.
        super(reason.name());
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
