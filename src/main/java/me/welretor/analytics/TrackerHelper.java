/*
 * Groups small Serializable value holders for metric metadata. Each one copies a few ids,
 * positions or flags into final fields in its constructor and has no getters, so the values reach
 * the output only through serialization of those fields. A caller builds one and passes it to
 * MetricBuilder.addMetadata.
 */
package me.welretor.analytics;

import java.io.Serializable;

import me.welretor.db.spec.Product;

/**
 * Small values that describe what was shown or tapped, added as metric metadata. They travel in
 * the metric's bundle, so each is Serializable; DDTrackerService's Gson writes their fields in
 * UpperCamelCase.
 */
public final class TrackerHelper {

    /**
     * The private constructor keeps this class a holder for the nested types only; it is never
     * instantiated.
     */
    private TrackerHelper() {
    }

    public static class TrackedUser implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String userId;
        /**
         * A primitive int, so a position is always present here, unlike the nullable one in
         * TrackedSessionRecommendation.
         */
        private final int position;
        private final boolean isFollowing;
        private final boolean hasImage;

        public TrackedUser(String userId, int position, boolean isFollowing, boolean hasImage) {
            this.userId = userId;
            this.position = position;
            this.isFollowing = isFollowing;
            this.hasImage = hasImage;
        }
    }

    public static class TrackedProduct implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String productId;
        private final String exhibitorId;
        private final String name;

        /**
         * product must not be null. Its id, exhibitor id and name are read once here, so later
         * changes to the Product do not show in the metric.
         */
        public TrackedProduct(Product product) {
            this.productId = product.getProductID();
            this.exhibitorId = product.getExhibitorID();
            this.name = product.getName();
        }
    }

    public static class TrackedSessionRecommendation implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String userId;
        /**
         * Null when the user's position was never recorded.
         */
        private final Integer position;

        /**
         * Takes a boxed Integer so that a missing position can be passed as null rather than as an
         * invented number.
         */
        public TrackedSessionRecommendation(String userId, Integer position) {
            this.userId = userId;
            this.position = position;
        }
    }

    public static class TrackedSurvey implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String surveyId;
        private final String itemId;

        public TrackedSurvey(String surveyId, String itemId) {
            this.surveyId = surveyId;
            this.itemId = itemId;
        }
    }

    public static class TrackedBadge implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String badgeId;
        private final int position;

        public TrackedBadge(String badgeId, int position) {
            this.badgeId = badgeId;
            this.position = position;
        }
    }

    public static class TrackedBeacon implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String uuid;
        private final int major;
        private final int minor;

        /**
         * major and minor are stored exactly as given, with no range check.
         */
        public TrackedBeacon(String uuid, int major, int minor) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }
    }
}
