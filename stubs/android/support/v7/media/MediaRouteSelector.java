/*
 * Stand-in for android.support.v7.media.MediaRouteSelector of the support media router
 * (com.android.support:mediarouter-v7, not served here): the control categories a route must offer.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> categories;

    MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    /** A route matches when it offers one of the selector's categories. */
    boolean matches(List<String> routeCategories) {
        for (String category : categories) {
            if (routeCategories.contains(category))
                return true;
        }
        return false;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            // A null category is added here, unlike the support library, which throws
            // IllegalArgumentException.
            if (!categories.contains(category))
                categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(categories));
        }
    }
}
