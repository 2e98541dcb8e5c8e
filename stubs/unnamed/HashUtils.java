// Stand-in for the vendor SDK's internal hash helper that the cast copy calls.
package unnamed;

import java.util.Arrays;

public final class HashUtils {
    private HashUtils() {
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
}
