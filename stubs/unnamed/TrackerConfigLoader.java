// Stand-in for the vendor analytics SDK's tracker configuration loader: reads the tracking id ("ga_trackingId") from the XML resource given.
package unnamed;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class TrackerConfigLoader {
    private final AnalyticsComponent component;

    public TrackerConfigLoader(AnalyticsComponent component) {
        this.component = component;
    }

    /** Returns null when the resource cannot be read. */
    public TrackerConfig loadConfig(int resId) {
        try {
            XmlResourceParser parser = component.getContext().getResources().getXml(resId);
            try {
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                        return new TrackerConfig(parser.nextText().trim());
                    }
                }
                return new TrackerConfig(null);
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Logger.warn("Tracker config %d not loaded: %s", resId, e.toString());
            return null;
        }
    }
}
