package me.welretor.model;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.db.tables.FilterTable.FilterColumns;

/**
 * A group of filters of a list, such as the exhibitor categories; each group gets its own tab.
 * Handed to the tab's fragment in its arguments, so it stays Serializable.
 */
public class FilterGroup implements Serializable {

    private String id;
    private String name;

    /**
     * Reads filter_group_id and filter_group_name by name.
     */
    public FilterGroup(Cursor cursor) {
        // Both columns must be in the cursor, since a missing one throws, unlike the lenient
        // readers of Item and Lead.
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(FilterColumns.FILTER_GROUP_ID));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(FilterColumns.FILTER_GROUP_NAME));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
