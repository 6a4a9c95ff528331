package me.welretor.api.model.v2.channels;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import me.welretor.db.tables.channnel.MessageTable.MessageColumns;

/**
 * A chat message, as sent by the chat server and as stored in the message table. A message the
 * user writes is stored at once under a provisional index and gets the server's index once sent;
 * its status is 1 while the last send failed and 0 otherwise. A send job keeps the message while
 * it runs, so it is Serializable.
 */
public class Message implements Serializable {

    private int index;
    /**
     * Under the shared upper camel case naming this maps to "Room_id". Renaming the field changes
     * its JSON key.
     */
    private int room_id;
    private String userId;
    private String type;
    private Data data;
    private Date created;
    private int status;

    /**
     * Built once and then handed out again, so a change a caller makes to the values, such as
     * resetting the status before a resend, is what gets stored. Not part of the message's data.
     */
    private transient ContentValues contentValues;

    public Message(int index, int roomId, String userId, String type, Data data, Date created, int status) {
        this.index = index;
        this.room_id = roomId;
        this.userId = userId;
        this.type = type;
        this.data = data;
        this.created = created;
        this.status = status;
    }

    /**
     * Reads a message row by column name. The data column holds the text body.
     */
    public Message(Cursor cursor) {
        // getColumnIndexOrThrow makes a missing column fail at once instead of reading a wrong
        // index.
        this.index = cursor.getInt(cursor.getColumnIndexOrThrow(MessageColumns.INDEX));
        this.room_id = cursor.getInt(cursor.getColumnIndexOrThrow(MessageColumns.ROOM_ID));
        this.userId = cursor.getString(cursor.getColumnIndexOrThrow(MessageColumns.USER_ID));
        this.type = cursor.getString(cursor.getColumnIndexOrThrow(MessageColumns.TYPE));
        this.data = new Data();
        this.data.setBody(cursor.getString(cursor.getColumnIndexOrThrow(MessageColumns.DATA)));
        // A time stored as 0 because it was missing reads back as the epoch, not as null.
        this.created = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(MessageColumns.CREATED)));
        this.status = cursor.getInt(cursor.getColumnIndexOrThrow(MessageColumns.STATUS));
    }

    /**
     * The message stored as JSON, such as a room's last message; null for a null or empty text.
     */
    public static Message createMessage(String json, Gson gson) {
        return json == null || json.isEmpty() ? null : gson.fromJson(json, Message.class);
    }

    /**
     * The JSON form read by createMessage; null for a null message.
     */
    public static String createMessageJson(Message message, Gson gson) {
        // Gson skips the transient contentValues, so the JSON holds only the message data.
        return message == null ? null : gson.toJson(message, Message.class);
    }

    /**
     * The row for the message table; the time goes in as milliseconds and the data as its text
     * body, which the chat list shows as it is.
     */
    public ContentValues getContentValues() {
        // Built on the first call from the fields as they are then. Later field changes, such as
        // setRoom_id, never reach values already built.
        if (contentValues == null) {
            contentValues = new ContentValues();
            contentValues.put(MessageColumns.INDEX, index);
            contentValues.put(MessageColumns.ROOM_ID, room_id);
            contentValues.put(MessageColumns.USER_ID, userId);
            contentValues.put(MessageColumns.TYPE, type);
            // Only the text body is stored, and a null Data gives a null column.
            contentValues.put(MessageColumns.DATA, data != null ? data.getBody() : null);
            contentValues.put(MessageColumns.CREATED, created != null ? created.getTime() : 0);
            contentValues.put(MessageColumns.STATUS, status);
        }
        return contentValues;
    }

    public int getIndex() {
        return index;
    }

    public int getRoom_id() {
        return room_id;
    }

    /**
     * Messages fetched for a room are stamped with its id, so their rows are tied to that room.
     */
    public void setRoom_id(int room_id) {
        // Call this before getContentValues, because the values are built once and then reused.
        this.room_id = room_id;
    }

    public Date getCreated() {
        return created;
    }

    public String getType() {
        return type;
    }

    public Data getData() {
        return data;
    }
}
