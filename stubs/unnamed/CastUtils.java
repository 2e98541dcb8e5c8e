// Stand-in for the vendor cast SDK's internal utilities (equality, time units, route category, language tags).
package unnamed;

import java.util.Locale;

public final class CastUtils {
    private static final String CATEGORY_CAST = "com.ralnedex.android.gms.cast.CATEGORY_CAST";

    private CastUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Receiver times are in seconds; the app keeps milliseconds. */
    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    /** The MediaRouter control category of cast routes able to run the given receiver app. */
    public static String controlCategoryFor(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }

    public static String toLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
