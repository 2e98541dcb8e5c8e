// Stand-in for the vendor analytics SDK's internal settings store: no explicit app opt-out is stored.
package unnamed;

public class AnalyticsSettings {
    private Boolean optOut;

    public void refresh() {
    }

    public boolean hasOptOut() {
        return optOut != null;
    }

    public boolean getOptOut() {
        return optOut != null && optOut;
    }
}
