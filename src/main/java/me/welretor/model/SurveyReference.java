package me.welretor.model;

/**
 * Whether the user has started and completed a survey, for the whole event (no item id) or for
 * one item.
 */
public class SurveyReference {

    private String surveyId;
    /**
     * Null for an event-wide reference; otherwise the started and completed flags apply to this
     * item only.
     */
    private String itemId;
    /**
     * This class has no setter for it, so it is only ever filled from outside.
     */
    private String itemMappingId;
    private boolean started;
    private boolean completed;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemMappingId() {
        return itemMappingId;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
