/*
 * Assembles a Report from the app context, a DeviceIdentity, and the app key and version fixed at
 * construction. build() gathers the package name, the installation id, three looked-up
 * identifiers, a signature string, the device model and the SDK version, plus a fresh random UUID
 * as the report id.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

class ReportFactory {

    private final Context context;
    private final DeviceIdentity idManager;
    private final String appKey;
    private final String versionName;

    public ReportFactory(Context context, DeviceIdentity idManager, String appKey, String versionName) {
        this.context = context;
        this.idManager = idManager;
        this.appKey = appKey;
        this.versionName = versionName;
    }

    public Report build() {
        Map<DeviceIdentity.IdType, String> identifiers = this.idManager.getIdentifiers();
        String packageName = this.context.getPackageName();
        String installationId = this.idManager.getInstallationId();
        // An identifier type absent from the map comes back null from Map.get and is passed into
        // the Report as null.
        String androidId = identifiers.get(DeviceIdentity.IdType.ANDROID_ID);
        String advertisingId = identifiers.get(DeviceIdentity.IdType.ANDROID_ADVERTISING_ID);
        String fontToken = identifiers.get(DeviceIdentity.IdType.FONT_TOKEN);
        String signature = ByteCodec.getSignature(this.context);
        String deviceModel = this.idManager.getDeviceModel();
        String sdkVersion = this.idManager.getSdkVersion();
        String reportId = UUID.randomUUID().toString();
        // Argument order must match the Report constructor: package, report id, installation id,
        // the three identifiers, signature, model, SDK, key, version.
        return new Report(packageName, reportId, installationId, androidId, advertisingId, fontToken, signature, deviceModel, sdkVersion, this.appKey, this.versionName);
    }
}
