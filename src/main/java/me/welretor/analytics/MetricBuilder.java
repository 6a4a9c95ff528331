package me.welretor.analytics;

import java.util.HashMap;

/**
 * Fluent builder for a Metric: its type, and a context made of an identifier and metadata.
 * Session, user, application, device and creation time are added later by DDTrackerService.
 */
public class MetricBuilder {

    /**
     * The version of the metric layout that the analytics backend reads.
     */
    private static final int SCHEMA_VERSION = 1;

    private String mMetricType;
    private String mIdentifier;
    /**
     * Filled by addMetadata. A repeated key keeps the last value put.
     */
    private final HashMap<String, Object> mMetadata = new HashMap<>();

    private MetricBuilder() {
    }

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public static MetricBuilder create(@Metric.IdMetricType String metricType, String identifier) {
        // Shortcut for create().setMetricType(metricType).setIdentifier(identifier).
        return create().setMetricType(metricType).setIdentifier(identifier);
    }

    public MetricBuilder setMetricType(@Metric.IdMetricType String metricType) {
        mMetricType = metricType;
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    /**
     * The value travels in an Intent bundle to DDTrackerService, so it must be Serializable
     * (strings, boxed numbers, lists of them, the TrackerHelper types).
     */
    public MetricBuilder addMetadata(String key, Object value) {
        mMetadata.put(key, value);
        return this;
    }

    public Metric build() {
        Metric metric = new Metric();
        metric.setSchemaVersion(SCHEMA_VERSION);
        metric.setMetricType(mMetricType);
        // The metadata is copied, so adding more to this builder later does not change a metric
        // already built.
        metric.setMetricContext(new MetricContext(mIdentifier, new HashMap<>(mMetadata)));
        return metric;
    }

    public void track() {
        // Builds a new Metric on every call, so calling track twice sends two metrics.
        build().track();
    }
}
