// Stand-in for the vendor analytics SDK's ecommerce Promotion: its fields as hit parameters under a key prefix.
package com.ralnedex.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Promotion {
    final Map<String, String> fields = new HashMap<>();

    public Map<String, String> toPromotionParams(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
