// Stand-in for the crash reporter's internal report header: the device and app identifiers sent with a report.
package unnamed;

public class Report {
    public final String packageName;
    public final String reportId;
    public final String installationId;
    public final String androidId;
    public final String advertisingId;
    public final String fontToken;
    public final String signature;
    public final String deviceModel;
    public final String sdkVersion;
    public final String appKey;
    public final String versionName;

    public Report(String packageName, String reportId, String installationId, String androidId,
                  String advertisingId, String fontToken, String signature, String deviceModel,
                  String sdkVersion, String appKey, String versionName) {
        this.packageName = packageName;
        this.reportId = reportId;
        this.installationId = installationId;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.fontToken = fontToken;
        this.signature = signature;
        this.deviceModel = deviceModel;
        this.sdkVersion = sdkVersion;
        this.appKey = appKey;
        this.versionName = versionName;
    }
}
