/*
 * Static helpers the provider tests share: they reach the app's content resolver under
 * Robolectric, build ContentValues from alternating column and value arguments, and read one
 * column of every row as strings. Each query helper closes its cursor before returning.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Rows written and read through the app's content resolver. */
final class Rows {

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Column and value pairs, e.g. values("name", "Ann", "points", 3). */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs must hold an even number of items with String keys; Integer and Long are stored as
        // long, null as NULL, anything else as its toString.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                values.putNull((String) pairs[i]);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put((String) pairs[i], ((Number) value).longValue());
            } else {
                values.put((String) pairs[i], value.toString());
            }
        }
        return values;
    }

    static void insert(Uri uri, Object... pairs) {
        resolver().insert(uri, values(pairs));
    }

    /** One column of every row the query gives, in cursor order. */
    static List<String> column(Uri uri, String[] projection, String selection, String[] args, String column) {
        // A null sort order leaves row order to the provider.
        Cursor cursor = resolver().query(uri, projection, selection, args, null);
        try {
            return column(cursor, column);
        } finally {
            cursor.close();
        }
    }

    static List<String> column(Uri uri, String column) {
        return column(uri, null, null, null, column);
    }

    static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        int index = cursor.getColumnIndexOrThrow(column);
        // Rewinds first, so a cursor already moved still yields every row; getString gives null
        // for a NULL cell, and a missing column throws IllegalArgumentException.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        return values;
    }
}
