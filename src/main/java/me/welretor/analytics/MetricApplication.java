package me.welretor.analytics;

import android.content.Context;

import java.io.Serializable;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.image.Utils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The app a metric comes from: its version, the bundle and, once one is chosen, the event.
 */
public class MetricApplication implements Serializable {

    /**
     * Fixed version for Java serialization of the metric bundle.
     */
    private static final long serialVersionUID = 1L;

    private String applicationId;
    private String bundleId;
    private String version;

    public MetricApplication(Context context) {
        // Null before an event is chosen, because the event config is then an empty Admin with a
        // null id.
        applicationId = EventConfigManager.getInstance(context).getEventConfig().getId();
        bundleId = StateManager.getBundleId(context);
        version = Utils.getAppVersion(context);
    }

    /**
     * The event id is not required: the sign-in metrics are sent before an event is chosen.
     */
    public boolean isValid() {
        // A blank version makes the metric invalid. Bundle id and event id may both be missing.
        return StringUtils.isNotBlank(version);
    }

    @Override
    public String toString() {
        return "MetricApplication{" +
                "applicationId='" + applicationId + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
