package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;

/**
 * Stored meetings and the user's answer to each invite, kept in the meeting table of the shared
 * database.
 */
public class MeetingDAO {

    public static final String TABLE_NAME = "meeting";

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public MeetingDAO() {
        // mDDSquidDatabase stays null until this call returns, so the component must be ready
        // before any MeetingDAO is built.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * Stores the invite status (1 accepted, 2 declined, 3 cancelled) and the meeting status (1 when
     * the meeting is cancelled) of one meeting. A meeting that is not stored is left alone.
     */
    public void updateMeetingInviteStatus(Context context, String meetingId, int inviteStatus, int meetingStatus) {
        ContentValues values = new ContentValues();
        values.put(MeetingColumns.INVITE_STATUS, inviteStatus);
        values.put(MeetingColumns.STATUS, meetingStatus);
        // Only the two status columns change; the meeting id is a bound argument, so any string is
        // matched literally.
        mDDSquidDatabase.getWritableDatabase().update(TABLE_NAME, values, MeetingColumns.MEETING_ID + " = ?", new String[]{meetingId});
    }

    public interface MeetingColumns {
        String MEETING_ID = "meeting_id";
        String INVITE_STATUS = "invite_status";
        String STATUS = "status";
    }

    public static void createTable(SQLiteDatabase db) {
        // A second row with the same meeting id deletes the first and gets a new _id; unset
        // statuses default to 0.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MeetingColumns.MEETING_ID + " TEXT NOT NULL, "
                + MeetingColumns.INVITE_STATUS + " INTEGER DEFAULT 0, "
                + MeetingColumns.STATUS + " INTEGER DEFAULT 0, "
                + "UNIQUE (" + MeetingColumns.MEETING_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
