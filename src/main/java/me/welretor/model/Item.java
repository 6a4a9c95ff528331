package me.welretor.model;

import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.ItemTable.ItemColumns;

/**
 * A list item: a session, an exhibitor or any other entry of an event list, as sent by the server
 * and as stored in the items table. It is passed in Intents, so it stays Serializable.
 */
public class Item extends BaseModel {

    private String name;
    private String description;
    private String listId;
    private String parentItemId;
    private String location;
    private String boothIdentifier;
    private Date startDate;
    private Date endDate;
    /**
     * A comma-separated list, for example "#ff0000,#00ff00" for an item in two coloured filters.
     */
    private String colors;
    /**
     * An exhibitor's contact details, sent by the server and stored, not read back here.
     */
    private String website;
    private String email;
    private String phone;
    private String linkedIn;
    private String twitter;
    private String facebook;
    private boolean canRequestInformation;
    /**
     * The recommendation algorithm that suggested the item; -1 when it was not recommended.
     */
    private int algorithmId = -1;
    private String headerId;

    /**
     * Leaves every field at its default, with algorithmId at -1.
     */
    public Item() {
    }

    /**
     * Reads the items columns the cursor holds, by name. Agenda rows also carry "colors", the
     * comma-separated colours of the item's filters, which is read only when hasAgendaColumns is
     * set. Dates are stored in milliseconds; NULL leaves a date null.
     */
    public Item(Cursor cursor, boolean hasAgendaColumns) {
        // The contact fields, canRequestInformation, algorithmId and headerId are not read from
        // the cursor, so they keep their defaults: null, false and -1.
        this.id = getString(cursor, ItemColumns.ID);
        this.name = getString(cursor, ItemColumns.NAME);
        this.description = getString(cursor, ItemColumns.DESCRIPTION);
        this.listId = getString(cursor, ItemColumns.LIST_ID);
        this.parentItemId = getString(cursor, ItemColumns.PARENT_ID);
        this.location = getString(cursor, ItemColumns.LOCATION);
        this.boothIdentifier = getString(cursor, ItemColumns.BOOTH_IDENTIFIER);
        this.startDate = getDate(cursor, ItemColumns.START_DATE);
        this.endDate = getDate(cursor, ItemColumns.END_DATE);
        // Without the flag, colors stays null even when the cursor happens to hold the column.
        if (hasAgendaColumns) {
            this.colors = getString(cursor, ItemColumns.COLORS);
        }
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the query did not select, so a narrow projection
        // reads as null instead of throwing.
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or a NULL value gives null. Otherwise the stored long is taken as
        // milliseconds since the epoch.
        return index == -1 || cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /**
     * True for an item with both a start and an end, that is one that can sit in the agenda.
     */
    public boolean hasItemTimings() {
        // An item with only one of the two dates is left out, as is one with neither.
        return startDate != null && endDate != null;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getListId() {
        return listId;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public String getLocation() {
        return location;
    }

    public String getBoothIdentifier() {
        return boothIdentifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getColors() {
        return colors;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public boolean canRequestInformation() {
        return canRequestInformation;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    public String getHeaderId() {
        return headerId;
    }
}
