/*
 * Records the device's platform, OS release, maker, model, default locale and time-zone id when it
 * is built, so a metric can carry them. isValid checks only the first two.
 */
package me.welretor.analytics;

import android.content.Context;
import android.os.Build;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The device a metric comes from.
 */
public class MetricDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String platform;
    private String osVersion;
    private String manufacturer;
    private String model;
    private String locale;
    private String timeZone;

    public MetricDevice(Context context) {
        platform = "Android";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        // Locale.toString joins language and region with an underscore, for example "en_US". None
        // of these values is read again if the default changes after construction.
        locale = Locale.getDefault().toString();
        timeZone = TimeZone.getDefault().getID();
    }

    public boolean isValid() {
        // The constructor always sets platform, so in practice validity depends on
        // Build.VERSION.RELEASE not being blank.
        return StringUtils.isNotBlank(platform) && StringUtils.isNotBlank(osVersion);
    }

    @Override
    public String toString() {
        return "MetricDevice{" +
                "platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", locale='" + locale + '\'' +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }
}
