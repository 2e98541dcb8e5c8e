// Stand-in for the vendor analytics SDK's ecommerce ProductAction: its fields as hit parameters.
package com.ralnedex.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    final Map<String, String> fields = new HashMap<>();

    public Map<String, String> toActionParams() {
        return new HashMap<>(fields);
    }
}
