// Stand-in for the crash reporter's internal device id manager: the identifiers it reports about this device and installation.
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class DeviceIdentity {

    public enum IdType {
        ANDROID_ID,
        ANDROID_ADVERTISING_ID,
        FONT_TOKEN
    }

    private final Context context;
    private final String installationId = UUID.randomUUID().toString();

    public DeviceIdentity(Context context) {
        this.context = context;
    }

    /**
     * Only ANDROID_ID is ever put here, and only when Settings returns one; the other IdType keys
     * stay absent.
     */
    public Map<IdType, String> getIdentifiers() {
        Map<IdType, String> ids = new EnumMap<>(IdType.class);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            ids.put(IdType.ANDROID_ID, androidId);
        }
        return ids;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getId() {
        return installationId;
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + "/" + Build.MODEL;
    }

    public String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }
}
