// Stand-in for the support library's MediaRouteSelector (mediarouter-v7 is not served): a set of route control categories.
package android.support.v7.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MediaRouteSelector {
    private static final String KEY_CATEGORIES = "controlCategories";
    private final Set<String> categories;

    private MediaRouteSelector(Set<String> categories) {
        this.categories = categories;
    }

    public List<String> getControlCategories() {
        return new ArrayList<>(categories);
    }

    public boolean hasControlCategory(String category) {
        return categories.contains(category);
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_CATEGORIES, new ArrayList<>(categories));
        return bundle;
    }

    /**
     * A null bundle gives an empty selector in this stub, unlike the support library, which
     * returns null.
     */
    public static MediaRouteSelector fromBundle(Bundle bundle) {
        Set<String> set = new LinkedHashSet<>();
        List<String> list = bundle == null ? null : bundle.getStringArrayList(KEY_CATEGORIES);
        if (list != null) {
            set.addAll(list);
        }
        return new MediaRouteSelector(set);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector && categories.equals(((MediaRouteSelector) o).categories);
    }

    @Override
    public int hashCode() {
        return categories.hashCode();
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{controlCategories=" + categories + "}";
    }

    public static final class Builder {
        private final Set<String> categories = new LinkedHashSet<>();

        public Builder addControlCategory(String category) {
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }
            categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new LinkedHashSet<>(categories));
        }
    }
}
