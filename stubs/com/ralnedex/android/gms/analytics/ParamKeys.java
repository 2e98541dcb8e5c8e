// Stand-in for the vendor analytics SDK's internal hit-parameter key builder (measurement-protocol prefixes for promotions and products).
package com.ralnedex.android.gms.analytics;

final class ParamKeys {
    private ParamKeys() {
    }

    static String promotionKey(int index) {
        return "&promo" + index;
    }

    static String productKey(int index) {
        return "&pr" + index;
    }

    static String productListKey(int index) {
        return "&il" + index;
    }

    static String productKeyInList(int index) {
        return "pi" + index;
    }
}
