// Stand-in for the Fabric kit loader (crash reporting and sign-in services): with() starts nothing.
package unnamed;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
