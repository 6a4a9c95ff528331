package me.welretor.model;

import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.BeaconMessagesTable.BeaconMessagesColumns;

/**
 * A message attached to a beacon, as stored in the beacon messages table. It is shown once the
 * user has stayed near the beacon for its seconds to trigger; millisecondsToTrigger is the
 * countdown that the scans run down.
 */
public class BeaconMessage {

    private String id;
    private String beaconId;
    private int majorId;
    private int minorId;
    private int type;
    private int secondsToTrigger;
    private String title;
    private String body;
    private Date startTime;
    private Date endTime;
    private String actionButtonLink;
    private boolean hasSeen;
    /**
     * Not read from the cursor; it starts at 0 until set.
     */
    private int millisecondsToTrigger;

    /**
     * Reads the beacon_messages columns the cursor holds, by name; a missing column leaves its
     * field at the default. The start and end times are stored as text holding milliseconds; a
     * NULL or blank one leaves the time null.
     */
    public BeaconMessage(Cursor cursor) {
        this.id = getString(cursor, BeaconMessagesColumns.BEACON_MESSAGE_ID);
        this.beaconId = getString(cursor, BeaconMessagesColumns.BEACON_ID);
        this.majorId = getInt(cursor, BeaconMessagesColumns.MAJOR_ID);
        this.minorId = getInt(cursor, BeaconMessagesColumns.MINOR_ID);
        this.type = getInt(cursor, BeaconMessagesColumns.BEACON_MESSAGE_TYPE);
        this.secondsToTrigger = getInt(cursor, BeaconMessagesColumns.SECONDS_TO_TRIGGER);
        this.title = getString(cursor, BeaconMessagesColumns.TITLE);
        this.body = getString(cursor, BeaconMessagesColumns.BODY);
        this.startTime = parseTime(getString(cursor, BeaconMessagesColumns.START_TIME));
        this.endTime = parseTime(getString(cursor, BeaconMessagesColumns.END_TIME));
        this.actionButtonLink = getString(cursor, BeaconMessagesColumns.ACTION_BUTTON_LINK);
        // Only a stored 1 counts as seen; any other value, or a missing column, means unseen.
        this.hasSeen = getInt(cursor, BeaconMessagesColumns.HAS_SEEN) == 1;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the cursor lacks, so such a column reads as null
        // instead of throwing.
        return index == -1 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    private static Date parseTime(String millis) {
        // Text that is not numeric throws NumberFormatException. Surrounding spaces are trimmed,
        // so " 1234 " gives a time of 1234 ms.
        return millis == null || millis.trim().isEmpty() ? null : new Date(Long.parseLong(millis.trim()));
    }

    /**
     * A message is processed only while the user has not seen it and, when it has a time window,
     * only inside that window, ends included. A message without both times has no window.
     */
    public boolean shouldProcessBeaconMessage(long currentTime) {
        if (hasSeen) {
            return false;
        }
        // With only one of the two times set there is no window, and the message is always
        // processed.
        if (startTime != null && endTime != null) {
            // Both ends are inclusive, so a currentTime exactly equal to endTime still passes.
            return currentTime >= startTime.getTime() && currentTime <= endTime.getTime();
        }
        return true;
    }

    public String getId() {
        return id;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    /**
     * The message type as text, for metrics.
     */
    public String getTypeString() {
        // For example, type 3 gives "3".
        return String.valueOf(type);
    }

    public int getSecondsToTrigger() {
        return secondsToTrigger;
    }

    public int getMillisecondsToTrigger() {
        return millisecondsToTrigger;
    }

    public void setMillisecondsToTrigger(int millisecondsToTrigger) {
        this.millisecondsToTrigger = millisecondsToTrigger;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getActionButtonLink() {
        return actionButtonLink;
    }
}
