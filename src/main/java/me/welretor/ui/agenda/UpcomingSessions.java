package me.welretor.ui.agenda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.model.User;

/**
 * The next bookmarked session, as the activity feed sends it in the upcoming-session card's
 * context: when and where it starts, how many attend and some of the attendees.
 */
public class UpcomingSessions implements Serializable {

    private String id;
    private String name;
    private String location;
    private Date startTime;
    private int attendingCount;
    /**
     * User must be serializable too, or serializing this object fails at runtime.
     */
    private List<User> attendees;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getAttendingCount() {
        return attendingCount;
    }

    /**
     * Never null, so callers can test for emptiness directly.
     */
    public List<User> getAttendees() {
        // When none were sent, each call returns a fresh empty list; adding to it changes nothing
        // that is kept.
        return attendees != null ? attendees : new ArrayList<User>();
    }
}
