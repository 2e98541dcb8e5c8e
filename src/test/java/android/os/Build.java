// Test-only stand-in for the plain android-all android.os.Build seen through the system class loader (rx 1.0.14 PlatformDependent and conscrypt read Build$VERSION.SDK_INT reflectively there; the real class fails to initialize outside the Robolectric sandbox). The sandbox keeps its own instrumented Build.
package android.os;
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 35;
    }
}
