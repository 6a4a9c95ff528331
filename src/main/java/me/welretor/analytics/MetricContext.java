package me.welretor.analytics;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a metric is about: its identifier (e.g. "eventPickerLoginSuccess") and free metadata.
 * Written by DDTrackerService's Gson as "Identifier" and "Metadata".
 */
public class MetricContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identifier;
    /**
     * Declared as HashMap, which is Serializable, because the context travels in an Intent bundle.
     */
    private HashMap<String, Object> metadata;

    public MetricContext(String identifier, HashMap<String, Object> metadata) {
        this.identifier = identifier;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "MetricContext{" +
                "identifier='" + identifier + '\'' +
                ", metadata=" + metadata +
                '}';
    }
}
