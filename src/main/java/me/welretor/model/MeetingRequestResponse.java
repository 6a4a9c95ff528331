package me.welretor.model;

import java.util.Date;
import java.util.List;

/**
 * The server's answer to a meeting availability request: the requestee's free times of the
 * length asked for, earliest first.
 */
public class MeetingRequestResponse {

    private List<AvailableTime> availability;

    public List<AvailableTime> getAvailability() {
        return availability;
    }

    /**
     * One free time; the meeting's end follows from its length.
     */
    public static class AvailableTime {

        /**
         * Only the start is given. The end is the start plus the length asked for, so 10:00 with
         * 30 minutes ends at 10:30.
         */
        private Date startTime;

        public Date getStartTime() {
            return startTime;
        }
    }
}
