// Stands in for the outside set-up call the UPnP helper makes once per start (in Cling-based apps this is the java.util.logging-to-Android log handler reset); jUPnP logs through slf4j, so nothing is left to set up.
package unnamed;

public final class Providers {
    private Providers() {
    }

    public static void setInstance(Object provider) {
    }
}
