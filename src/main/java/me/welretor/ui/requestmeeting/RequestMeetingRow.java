package me.welretor.ui.requestmeeting;

/**
 * A meeting length picked in the time selector, in minutes.
 */
public class RequestMeetingRow {

    /**
     * Fixed when the row is made; a different length needs a new row.
     */
    private final int mMinutes;

    public RequestMeetingRow(int minutes) {
        mMinutes = minutes;
    }

    public int getMinutes() {
        return mMinutes;
    }
}
