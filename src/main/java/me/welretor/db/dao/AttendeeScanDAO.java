/*
 * Keeps badge scans for sessions in the attendee_scan table of the shared event database. Writes
 * and reads go through the injected helper, while the static createTable and dropTable are called
 * by the helper's own onCreate and onUpgrade.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.ui.agenda.attendeescan.AttendeeScanViewModel;

/**
 * Badge scans taken at sessions, one row per sync id: a scan is stored before it is sent, and
 * storing it again under the same sync id (a retry, or the server's copy) replaces it.
 */
public class AttendeeScanDAO {

    public static final String TABLE_NAME = "attendee_scan";

    /**
     * Filled by the inject call in the constructor; every query below goes through it.
     */
    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public AttendeeScanDAO() {
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * With the table's UNIQUE sync_id ON CONFLICT REPLACE, a second call with the same syncId
     * deletes the old row and inserts a new one with a fresh _id.
     */
    public void insertScan(String sessionId, String syncId, String identifier, String scannedData, long created) {
        ContentValues values = new ContentValues();
        values.put(AttendeeScanColumns.SYNC_ID, syncId);
        values.put(AttendeeScanColumns.SESSION_ID, sessionId);
        values.put(AttendeeScanColumns.IDENTIFIER, identifier);
        values.put(AttendeeScanColumns.SCANNED_DATA, scannedData);
        values.put(AttendeeScanColumns.CREATED, created);
        mDDSquidDatabase.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The session's scans, newest first.
     */
    public List<AttendeeScanViewModel> getAttendeeScansForSession(String sessionId) {
        List<AttendeeScanViewModel> scans = new ArrayList<>();
        // Only two columns are fetched, so the loop reads identifier as index 0 and created as
        // index 1; reordering the projection would swap them.
        Cursor cursor = mDDSquidDatabase.getReadableDatabase().query(TABLE_NAME,
                new String[]{AttendeeScanColumns.IDENTIFIER, AttendeeScanColumns.CREATED},
                AttendeeScanColumns.SESSION_ID + " = ?", new String[]{sessionId}, null, null,
                AttendeeScanColumns.CREATED + " DESC");
        // The finally block closes the cursor even if building a view model throws.
        try {
            while (cursor.moveToNext()) {
                scans.add(new AttendeeScanViewModel(cursor.getString(0), cursor.getLong(1)));
            }
        } finally {
            cursor.close();
        }
        return scans;
    }

    public interface AttendeeScanColumns {
        String SYNC_ID = "sync_id";
        String SESSION_ID = "session_id";
        String IDENTIFIER = "identifier";
        String SCANNED_DATA = "scanned_data";
        String CREATED = "created";
    }

    public static void createTable(SQLiteDatabase db) {
        // A null syncId breaks NOT NULL, and SQLiteDatabase.insert then returns -1 without storing
        // the row. A missing created value is stored as 0.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AttendeeScanColumns.SYNC_ID + " TEXT NOT NULL, "
                + AttendeeScanColumns.SESSION_ID + " TEXT, "
                + AttendeeScanColumns.IDENTIFIER + " TEXT, "
                + AttendeeScanColumns.SCANNED_DATA + " TEXT, "
                + AttendeeScanColumns.CREATED + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + AttendeeScanColumns.SYNC_ID + ") ON CONFLICT REPLACE)");
    }

    /**
     * IF EXISTS lets onUpgrade run even if this table was never created.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
