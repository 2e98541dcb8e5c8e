// Stand-in for the vendor analytics SDK's hit dispatcher: hits queue in memory, each queued hit starts AnalyticsService (as the SDK does) and a dispatch moves them to the sent list instead of sending them over the network.
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralnedex.android.gms.analytics.AnalyticsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Dispatcher {
    private final Context context;
    private final List<Map<String, String>> pending = new ArrayList<>();
    private final List<Map<String, String>> sent = new ArrayList<>();

    public Dispatcher(Context context) {
        this.context = context;
    }

    public synchronized void add(Map<String, String> hit) {
        pending.add(hit);
        context.startService(new Intent(context, AnalyticsService.class));
    }

    public synchronized void dispatch() {
        for (Map<String, String> hit : pending) {
            Logger.debug("Analytics hit %s", hit);
        }
        sent.addAll(pending);
        pending.clear();
    }

    public synchronized void clearHits() {
        pending.clear();
    }

    public synchronized List<Map<String, String>> getPendingHits() {
        return Collections.unmodifiableList(new ArrayList<>(pending));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }
}
