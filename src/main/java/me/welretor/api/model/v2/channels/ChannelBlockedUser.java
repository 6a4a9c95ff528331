package me.welretor.api.model.v2.channels;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;

import me.welretor.db.tables.channnel.ChannelBlockUserTable.ChannelBlockUserColumns;

/**
 * A user the signed-in user has blocked in chat, and when. A block job keeps it while it runs, so
 * it is Serializable.
 */
public class ChannelBlockedUser implements Serializable {

    private String userId;
    /**
     * Read by Gson from the "Created" key. May be null.
     */
    private Date created;

    public ChannelBlockedUser(String userId, Date created) {
        this.userId = userId;
        this.created = created;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The row for the blocked users table; the time goes in as milliseconds.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ChannelBlockUserColumns.USER_ID, userId);
        // A missing time is stored as 0 rather than leaving the column out.
        values.put(ChannelBlockUserColumns.CREATED, created != null ? created.getTime() : 0);
        return values;
    }
}
