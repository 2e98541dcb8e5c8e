/*
 * Builds a display name for the current device from Build fields, and wraps a URL and an options
 * string into a JSON request object.
 */
package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    public static String[] deviceTags = null;

    /**
     * The model alone is used when it already begins with the manufacturer, compared
     * case-sensitively: acme with acme X1 gives Acme X1, while acme with Phone 2 gives Acme Phone
     * 2.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    private static String capitalizeFirst(String s) {
        // Null or empty yields an empty string; only the first character is changed, and an
        // already uppercase first letter returns the input as it is.
        if (s == null || s.length() == 0) {
            return "";
        } else {
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
        }
    }

    public static JSONObject toJsonRequest(final String serializable, final String type) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("url", serializable);
        json.put("options", type);
        return json;
    }
}
