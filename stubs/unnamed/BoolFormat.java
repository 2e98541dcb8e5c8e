// Stand-in for the vendor analytics SDK's internal boolean formatter ("1"/"0" in hit parameters).
package unnamed;

public final class BoolFormat {
    private BoolFormat() {
    }

    public static String format(boolean value) {
        return value ? "1" : "0";
    }
}
