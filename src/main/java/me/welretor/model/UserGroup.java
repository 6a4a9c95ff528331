package me.welretor.model;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.db.tables.GroupTable.GroupColumns;

/**
 * An interest group users can join, as sent by the server and as stored in the group table.
 * Serializable because the people matching screen saves the groups it has checked.
 */
public class UserGroup implements Serializable {

    private String id;
    private String name;
    /**
     * There is no getter here, and the cursor constructor does not set it, so a group read from a
     * row starts unchecked.
     */
    private boolean isChecked;

    /**
     * Reads group_id and group_name by name; the id is kept as text, so group 7 gives "7".
     */
    public UserGroup(Cursor cursor) {
        // Uses getColumnIndexOrThrow, so a projection lacking group_id or group_name throws
        // IllegalArgumentException instead of yielding null.
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(GroupColumns.GROUP_ID));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(GroupColumns.GROUP_NAME));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
}
