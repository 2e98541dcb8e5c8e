/*
 * Holds the registered implementation that creates the ContentBrowser a scanner browses through.
 * getInstance initializes the ContentBrowser class so its static code can register through
 * setInstance, which accepts one implementation and throws on a second call.
 */
package unnamed;

public abstract class ScannerHolder {

    private static volatile ScannerHolder instance;

    protected abstract ContentBrowser createScanner();

    public static ScannerHolder getInstance() {
        ScannerHolder localInstance = instance;
        if (localInstance == null) {
            try {
                Class.forName(ContentBrowser.class.getName(), true, ContentBrowser.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            localInstance = instance;
        }

        return localInstance;
    }

    public static void setInstance(ScannerHolder instance) {
        if (ScannerHolder.instance != null) {
            throw new IllegalStateException();
        }

        ScannerHolder.instance = instance;
    }
}
