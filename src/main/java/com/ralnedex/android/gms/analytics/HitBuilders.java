/*
 * Fluent builders that collect hit parameters into a string map. Each subclass sets the hit type
 * under "&t" in its constructor, and its setters add typed fields. HitBuilder keeps plain
 * parameters alongside e-commerce data: one product action, promotions, products and named product
 * lists. build flattens all of these into one new map, numbering each group from 1, and leaves the
 * builder itself unchanged.
 */
package com.ralnedex.android.gms.analytics;

import android.text.TextUtils;

import com.ralnedex.android.gms.analytics.ecommerce.Product;
import com.ralnedex.android.gms.analytics.ecommerce.ProductAction;
import com.ralnedex.android.gms.analytics.ecommerce.Promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BoolFormat;
import unnamed.Logger;

public class HitBuilders {
    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            set("&t", "exception");
        }

        public ExceptionBuilder setExceptionDescription(String exceptionDescription) {
            set("&exd", exceptionDescription);
            return this;
        }

        /**
         * The boolean is stored in BoolFormat's text form, not as "true" or "false" directly.
         */
        public ExceptionBuilder setFatal(boolean fatal) {
            set("&exf", BoolFormat.format(fatal));
            return this;
        }
    }

    @Deprecated
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    @Deprecated
    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            set("&t", "item");
        }
    }

    @Deprecated
    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            set("&t", "transaction");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }

        /**
         * The long is stored as its decimal string, for example 42 becomes "42".
         */
        public EventBuilder setValue(long value) {
            set("&ev", Long.toString(value));
            return this;
        }
    }

    /**
     * The type parameter is the concrete builder type, so set can return it and chained calls keep
     * the subclass's setters.
     */
    public static class HitBuilder<T extends HitBuilder> {
        private Map<String, String> parameters = new HashMap<>();
        ProductAction productAction;
        Map<String, List<Product>> productLists = new HashMap<>();
        List<Promotion> promotions = new ArrayList<>();
        List<Product> products = new ArrayList<>();

        protected HitBuilder() {

        }

        /**
         * Plain parameters are copied first, so any key also produced by the product action, a
         * promotion or a product is overwritten by that later value. With two promotions, the
         * first uses promotionKey(1) and the second promotionKey(2); products are numbered the
         * same way.
         */
        public Map<String, String> build() {
            Map<String, String> map = new HashMap<>(parameters);

            if (productAction != null) {
                map.putAll(productAction.toActionParams());
            }

            int index = 1;

            for (Promotion promotion : promotions) {
                map.putAll(promotion.toPromotionParams(ParamKeys.promotionKey(index)));

                index++;
            }

            int productIndex = 1;

            for (Product product : products) {
                map.putAll(product.toProductParams(ParamKeys.productKey(productIndex)));

                productIndex++;
            }

            // Each product list gets its own key prefix; its products are numbered within it.
            int productListIndex = 1;
            // productLists is a HashMap, so the list numbers follow the map's iteration order, not
            // the order in which lists were added.
            Iterator<Map.Entry<String, List<Product>>> iterator = productLists.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, List<Product>> entry = iterator.next();
                List<Product> value = entry.getValue();
                Object productListKey = ParamKeys.productListKey(productListIndex);
                int index2 = 1;
                Iterator<Product> iterator2 = value.iterator();

                while (iterator2.hasNext()) {
                    Product product = iterator2.next();
                    String productKey = String.valueOf(productListKey);

                    Object productKeyInList = ParamKeys.productKeyInList(index2);

                    productKeyInList = String.valueOf(productKeyInList);

                    // Each product's prefix is the list prefix followed by its in-list key. The
                    // third product of the second list therefore uses productListKey(2) joined to
                    // productKeyInList(3).
                    map.putAll(product.toProductParams(((String) productKeyInList).length() != 0 ?
                            productKey.concat((String) productKeyInList) : new String(productKey)));

                    index2++;
                }

                // The list's name is written under its prefix plus "nm" only when the name is
                // non-empty; an unnamed list contributes only its products.
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String str = String.valueOf(productListKey);
                    Object nameKey = "nm";

                    nameKey = String.valueOf(nameKey);

                    map.put(((String) nameKey).length() != 0 ? str.concat((String) nameKey) : new String(str),
                            entry.getKey());
                }

                productListIndex++;
            }

            return map;
        }

        /**
         * A null name is logged and skipped, leaving the builder unchanged. A null value is stored
         * as given.
         */
        public final T set(String str, String str2) {
            if (str != null) {
                parameters.put(str, str2);
            } else {
                Logger.warn("HitBuilder.set() called with a null paramName.");
            }

            return (T) this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            set("&t", "social");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            set("&t", "timing");
        }
    }
}
