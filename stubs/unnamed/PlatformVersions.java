// Stand-in for the vendor SDK's internal platform version checks that the cast copy calls.
package unnamed;

import android.os.Build;

public final class PlatformVersions {
    private PlatformVersions() {
    }

    public static boolean isAtLeastHoneycomb() { return Build.VERSION.SDK_INT >= 11; }
    public static boolean isAtLeastIceCreamSandwich() { return Build.VERSION.SDK_INT >= 14; }
    public static boolean isAtLeastJellyBean() { return Build.VERSION.SDK_INT >= 16; }
    public static boolean isAtLeastJellyBeanMr1() { return Build.VERSION.SDK_INT >= 17; }
    public static boolean isAtLeastJellyBeanMr2() { return Build.VERSION.SDK_INT >= 18; }
    public static boolean isAtLeastKitKat() { return Build.VERSION.SDK_INT >= 19; }
    public static boolean isAtLeastLollipop() { return Build.VERSION.SDK_INT >= 21; }
}
