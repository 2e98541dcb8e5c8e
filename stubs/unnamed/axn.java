// Stand-in for the Fabric kit logger (Fabric.getLogger()) that TaskExecutor writes to: logs nothing.
package unnamed;

public final class axn {
    private static final axn INSTANCE = new axn();

    private axn() {
    }

    public static axn IN() {
        return INSTANCE;
    }

    public void d(String tag, String message) {
    }

    public void e(String tag, String message, Throwable t) {
    }
}
