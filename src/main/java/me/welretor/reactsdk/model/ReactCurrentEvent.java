/*
 * Holds the current event's bundle and event ids, name, description and time span, each filled by
 * its own setter; there are no getters, so the values leave only as serialized fields.
 */
package me.welretor.reactsdk.model;

import java.util.Date;

/**
 * The current event as handed to React plugins, turned into JSON by Gson.
 */
public class ReactCurrentEvent {

    private String bundleId;
    private String eventId;
    private String description;
    private String name;
    /**
     * Dates are kept as the passed objects, not copies, so later changes to them show here.
     */
    private Date startDate;
    private Date endDate;

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
