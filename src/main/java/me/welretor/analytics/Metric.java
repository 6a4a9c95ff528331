/*
 * Holds one analytics event and can send itself for recording. Callers set a metric type and a
 * context; track or trackForceSync puts this object into an intent extra as a Serializable and
 * queues DDTrackerService. That service fills in the created time, session, user, application and
 * device before writing the metric to disk. Because the object travels serialized, every
 * non-transient field type must be serializable as well, and each field name becomes an
 * upper-camel-case JSON key.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import me.welretor.WelreTorApplication;

public class Metric implements Serializable {

    private static final long serialVersionUID = 1L;

    // Metric Type
    public static final String METRIC_TYPE_SESSION = "session";
    public static final String METRIC_TYPE_NOTIFICATION = "notification";
    public static final String METRIC_TYPE_USER_ACTION = "action";
    public static final String METRIC_TYPE_IMPRESSION = "impression";
    public static final String METRIC_TYPE_PAGE_VIEW = "view";
    public static final String METRIC_TYPE_CHECKPOINT = "checkpoint";
    public static final String METRIC_TYPE_STATE = "state";
    public static final String METRIC_TYPE_ERROR = "error";

    /**
     * Marker for metric type arguments; it defines no values and checks nothing, so any string is
     * accepted.
     */
    public @interface IdMetricType {}

    private String metricType;
    private MetricSessionHandler.Session session;
    private long created;
    private MetricApplication application;
    private MetricUser user;
    private MetricDevice device;
    /**
     * Exposed through getMetricContext, but serialized under the key Context; the service rejects
     * a metric where this is null.
     */
    private MetricContext context;
    /**
     * Stays 0 unless the caller sets it; the tracking service does not fill it in.
     */
    private int schemaVersion;


    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(@IdMetricType String metricType) {
        this.metricType = metricType;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public MetricSessionHandler.Session getSession() {
        return session;
    }

    public void setSession(MetricSessionHandler.Session session) {
        this.session = session;
    }

    /**
     * Uses the application instance as context and does not force an upload, so this metric waits
     * on disk until 50 files have built up.
     */
    public void track(){
        Context context = WelreTorApplication.getInstance();
        Intent trackService = new Intent(context, DDTrackerService.class);
        trackService.setAction(DDTrackerService.TRACK);
        Bundle extras = new Bundle();
        extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(extras);
        DDTrackerService.enqueueWork(context, trackService);
    }

    /**
     * Forces an upload of every waiting file, up to 50 per batch, right after this metric is
     * written.
     */
    public void trackForceSync(Context context){
        Intent trackService = new Intent(context, DDTrackerService.class);
        trackService.setAction(DDTrackerService.TRACK_FORCE_SYNC);
        Bundle extras = new Bundle();
        extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(extras);
        DDTrackerService.enqueueWork(context, trackService);
    }

    public int getSchemaVersion() {
        return this.schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }


    public MetricDevice getDevice() {
        return device;
    }

    public void setDevice(MetricDevice device) {
        this.device = device;
    }

    public MetricUser getUser() {
        return user;
    }

    public void setUser(MetricUser user) {
        this.user = user;
    }

    public MetricApplication getApplication() {
        return application;
    }

    public void setApplication(MetricApplication application) {
        this.application = application;
    }

    public MetricContext getMetricContext() {
        return context;
    }

    public void setMetricContext(MetricContext context) {
        this.context = context;
    }

    /**
     * Printed in the error log when the service rejects a metric as invalid.
     */
    @Override
    public String toString() {
        return "Metric{" +
                "schemaVersion=" + schemaVersion +
                ", session=" + session +
                ", metricType='" + metricType + '\'' +
                ", created=" + created +
                ", application=" + application +
                ", user=" + user +
                ", device=" + device +
                ", context=" + context +
                '}';
    }
}
