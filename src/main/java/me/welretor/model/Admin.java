package me.welretor.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An event (the server calls it an application) as listed in the event picker, with the
 * configuration and asset package the app downloads for it.
 */
public class Admin extends BaseModel {

    private String name;
    private String description;
    private String icon;
    private String bundleId;
    private Date startDate;
    private Date endDate;
    private String timeZone;
    private String assetPackageUrl;
    private Configuration configuration;

    /**
     * Sorts in place, earliest start first. Events without a start date go last, in their
     * original order.
     */
    public static void sortEventsByStartDate(List<Admin> events) {
        // Collections.sort is stable, so undated events and equal start dates keep their list
        // order.
        Collections.sort(events, new Comparator<Admin>() {
            @Override
            public int compare(Admin lhs, Admin rhs) {
                if (lhs.startDate == null) {
                    // Null against null compares equal; a null on the left sorts after any date.
                    return rhs.startDate == null ? 0 : 1;
                }
                if (rhs.startDate == null) {
                    // A dated event on the left sorts before an undated one.
                    return -1;
                }
                return lhs.startDate.compareTo(rhs.startDate);
            }
        });
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getBundleId() {
        return bundleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The event's time zone id, for example "America/New_York"; null when the event has none.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public String getAssetPackageUrl() {
        return assetPackageUrl;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
