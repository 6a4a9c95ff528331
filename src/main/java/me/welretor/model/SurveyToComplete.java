package me.welretor.model;

import java.io.Serializable;

import me.welretor.analytics.TrackerHelper;

/**
 * A survey the user has still to take, for the whole event or for one item.
 */
public class SurveyToComplete implements Serializable {

    private String surveyId;
    private String surveyName;
    private int surveyPoints;
    private String itemId;
    private String itemName;

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public int getSurveyPoints() {
        return surveyPoints;
    }

    /**
     * Null for an event-wide survey.
     */
    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * The survey as metric data; null when there is no survey id to report.
     */
    public TrackerHelper.TrackedSurvey getTrackedSurvey() {
        // Callers must handle null. The item id is passed as is, so an event-wide survey is
        // tracked with a null item id.
        return surveyId == null ? null : new TrackerHelper.TrackedSurvey(surveyId, itemId);
    }
}
