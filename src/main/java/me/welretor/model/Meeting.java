package me.welretor.model;

import java.io.Serializable;
import java.util.Date;

import me.welretor.api.services.ResponseException;

/**
 * A meeting request between two users, possibly about an exhibitor or a targeted offer. The start
 * is given as a day plus a time of day, and the length in minutes unless an end time is known.
 * The invite status is 1 accepted, 2 declined and 3 cancelled.
 */
public class Meeting implements Serializable {

    private String meetingID;
    private User meetingRequestee;
    private boolean isExhibitor;
    private String exhibitorItemID;
    private String targetedOfferID;
    private Date day;
    private Date time;
    /**
     * The request constructor does not set this. A new request keeps it null and takes its length
     * from minutes.
     */
    private Date endTime;
    /**
     * The length used when no end time is known.
     */
    private int minutes;
    private String location;
    private String reason;
    /**
     * 0 until set, which is none of the statuses 1, 2 or 3.
     */
    private int inviteStatusID;

    /**
     * The error of a failed accept, decline or cancel, handed to the screens with the meeting's
     * id. It is not part of the meeting's data, so it is neither sent nor kept.
     */
    private transient ResponseException responseException;

    /**
     * Leaves every field at its default, with no end time and status 0.
     */
    public Meeting() {
    }

    /**
     * A new meeting request, starting at the given time.
     */
    public Meeting(User meetingRequestee, boolean isExhibitor, String exhibitorItemID, String targetedOfferID, Date start,
                   int minutes, String location, String reason) {
        // meetingID and inviteStatusID are not set here. The id stays null until setMeetingID is
        // called.
        this.meetingRequestee = meetingRequestee;
        this.isExhibitor = isExhibitor;
        this.exhibitorItemID = exhibitorItemID;
        this.targetedOfferID = targetedOfferID;
        // Both day and time take the full start. Readers use only the date part of day and only
        // the hour and minute of time.
        this.day = start;
        this.time = start;
        this.minutes = minutes;
        this.location = location;
        this.reason = reason;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    /**
     * The user the meeting is requested with.
     */
    public User getMeetingRequestee() {
        return meetingRequestee;
    }

    /**
     * True when the meeting is requested with an exhibitor, given by getExhibitorItemID.
     */
    public boolean isExhibitor() {
        return isExhibitor;
    }

    public String getExhibitorItemID() {
        return exhibitorItemID;
    }

    public String getTargetedOfferID() {
        return targetedOfferID;
    }

    /**
     * The date of the meeting; only its date part counts.
     */
    public Date getDay() {
        return day;
    }

    /**
     * The start time; only its hour and minute count.
     */
    public Date getTime() {
        return time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    public void setInviteStatusID(int inviteStatusID) {
        this.inviteStatusID = inviteStatusID;
    }

    public ResponseException getResponseException() {
        return responseException;
    }

    public void setResponseException(ResponseException responseException) {
        this.responseException = responseException;
    }
}
