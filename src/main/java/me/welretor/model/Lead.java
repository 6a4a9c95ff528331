/*
 * Converts a lead to and from a lead table row. The cursor constructor and getContentValuesForLead
 * mirror each other: each field maps to one column, the nested LeadUser is flattened into the
 * person columns, and the capturer is reduced to its user id. Reading accepts partial projections
 * because its two helpers fall back to null or 0. Writing puts every column except the person
 * columns and the capturer column, which are left out when those objects are null. The setters let
 * callers change a lead before it is written back.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.LeadsTable.LeadColumns;

/**
 * A scanned lead. It is stored in the lead table at once under a random temporary id and synced
 * to the server later; the server's id, once known, replaces the temporary one as the key.
 */
public class Lead {

    private String id;
    private String tempId;
    private LeadUser leadUser;
    private User user;
    private String scannedData;
    private int scanType;
    private int source;
    private String notes;
    private int qualification;
    private Date created;
    private Date updated;
    private boolean synced;
    /**
     * Stored as 1 or 0, like synced.
     */
    private boolean syncing;
    private long tryNextStamp;
    private int numberOFRetries;

    public Lead() {
    }

    /**
     * Reads the lead columns the cursor holds, by name; a missing column leaves its field at the
     * default. The capturer becomes a user that holds only its id.
     */
    public Lead(Cursor cursor) {
        this.id = getString(cursor, LeadColumns.LEAD_ID);
        this.tempId = getString(cursor, LeadColumns.TEMP_ID);
        // A LeadUser is created even when every person column is absent, so a lead read from a
        // cursor never has a null lead user.
        this.leadUser = new LeadUser();
        this.leadUser.setUserId(getString(cursor, LeadColumns.LEAD_USER_ID));
        this.leadUser.setIdentifier(getString(cursor, LeadColumns.IDENTIFIER));
        this.leadUser.setFirstName(getString(cursor, LeadColumns.FIRST_NAME));
        this.leadUser.setLastName(getString(cursor, LeadColumns.LAST_NAME));
        this.leadUser.setEmailAddress(getString(cursor, LeadColumns.EMAIL));
        this.leadUser.setTitle(getString(cursor, LeadColumns.LEAD_TITLE));
        this.leadUser.setCompany(getString(cursor, LeadColumns.LEAD_COMPANY));
        this.leadUser.setImageUrl(getString(cursor, LeadColumns.LEAD_IMAGE_URL));
        this.scannedData = getString(cursor, LeadColumns.SCANNED_DATA);
        // Kept as integers in the table; a missing column reads as 0, and the long is narrowed to
        // int.
        this.scanType = (int) getLong(cursor, LeadColumns.LEAD_SCANTYPE);
        this.source = (int) getLong(cursor, LeadColumns.LEAD_SOURCE);
        this.notes = getString(cursor, LeadColumns.NOTES);
        this.qualification = (int) getLong(cursor, LeadColumns.LEAD_QUALITFICATION_VALUES);
        // A missing column gives 0, so the date becomes the epoch rather than null. Writing stores
        // an unset date as 0 too, so a lead saved with a null created date reads back as new
        // Date(0).
        this.created = new Date(getLong(cursor, LeadColumns.SCANNED_AT));
        this.updated = new Date(getLong(cursor, LeadColumns.UPDATED));
        // Only a stored 1 reads as true; 0, any other value or a missing column reads as false.
        this.synced = getLong(cursor, LeadColumns.IS_SYNCED) == 1;
        this.syncing = getLong(cursor, LeadColumns.IS_SYNCING) == 1;
        this.tryNextStamp = getLong(cursor, LeadColumns.TRY_NEXT_TIME);
        this.numberOFRetries = (int) getLong(cursor, LeadColumns.LEAD_SYNC_RETRIES);
        // Without a capturer id the user stays null, and getContentValuesForLead then leaves the
        // capturer column out.
        String capturerId = getString(cursor, LeadColumns.LEAD_CAPTURER_ID);
        if (capturerId != null) {
            this.user = new User();
            this.user.setId(capturerId);
        }
    }

    /**
     * Returns null instead of throwing when the projection lacks the column, unlike
     * getColumnIndexOrThrow.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * The numeric counterpart: 0 when the column is absent.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    /**
     * The lead table row for a lead. Dates go in as milliseconds (0 when unset), the flags as 1/0,
     * and the capturer as its user id; the sync queue picks a user's unsynced leads by that id.
     */
    public static ContentValues getContentValuesForLead(Lead lead) {
        ContentValues values = new ContentValues();
        values.put(LeadColumns.LEAD_ID, lead.id);
        values.put(LeadColumns.TEMP_ID, lead.tempId);
        // With no lead user these eight columns are not put at all, so an update keeps whatever
        // the row already holds for them instead of clearing them.
        if (lead.leadUser != null) {
            values.put(LeadColumns.LEAD_USER_ID, lead.leadUser.getUserId());
            values.put(LeadColumns.IDENTIFIER, lead.leadUser.getIdentifier());
            values.put(LeadColumns.FIRST_NAME, lead.leadUser.getFirstName());
            values.put(LeadColumns.LAST_NAME, lead.leadUser.getLastName());
            values.put(LeadColumns.EMAIL, lead.leadUser.getEmailAddress());
            values.put(LeadColumns.LEAD_TITLE, lead.leadUser.getTitle());
            values.put(LeadColumns.LEAD_COMPANY, lead.leadUser.getCompany());
            values.put(LeadColumns.LEAD_IMAGE_URL, lead.leadUser.getImageUrl());
        }
        values.put(LeadColumns.SCANNED_DATA, lead.scannedData);
        values.put(LeadColumns.LEAD_SCANTYPE, lead.scanType);
        values.put(LeadColumns.LEAD_SOURCE, lead.source);
        values.put(LeadColumns.NOTES, lead.notes);
        values.put(LeadColumns.LEAD_QUALITFICATION_VALUES, lead.qualification);
        // For example, a lead created at 1000 ms stores 1000, and one with no created date stores
        // 0.
        values.put(LeadColumns.SCANNED_AT, lead.created != null ? lead.created.getTime() : 0);
        values.put(LeadColumns.UPDATED, lead.updated != null ? lead.updated.getTime() : 0);
        values.put(LeadColumns.IS_SYNCED, lead.synced ? 1 : 0);
        values.put(LeadColumns.IS_SYNCING, lead.syncing ? 1 : 0);
        values.put(LeadColumns.TRY_NEXT_TIME, lead.tryNextStamp);
        values.put(LeadColumns.LEAD_SYNC_RETRIES, lead.numberOFRetries);
        // Left out when null, so an update does not clear a capturer id already in the row.
        if (lead.user != null) {
            values.put(LeadColumns.LEAD_CAPTURER_ID, lead.user.getId());
        }
        return values;
    }

    public String getId() {
        return id;
    }

    public LeadUser getLeadUser() {
        return leadUser;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setLeadUser(LeadUser leadUser) {
        this.leadUser = leadUser;
    }

    /**
     * Only the id of this user reaches the table.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setScannedData(String scannedData) {
        this.scannedData = scannedData;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The exhibitor's rating of the lead; 0 when not rated.
     */
    public int getQualification() {
        return qualification;
    }

    public void setQualification(int qualification) {
        this.qualification = qualification;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * The time in milliseconds before which the sync service does not try the lead again.
     */
    public long getTryNextStamp() {
        return tryNextStamp;
    }

    public void setTryNextStamp(long tryNextStamp) {
        this.tryNextStamp = tryNextStamp;
    }

    public int getNumberOFRetries() {
        return numberOFRetries;
    }

    /**
     * Written to its own column as given; nothing here limits or checks the count.
     */
    public void setNumberOFRetries(int numberOFRetries) {
        this.numberOFRetries = numberOFRetries;
    }
}
