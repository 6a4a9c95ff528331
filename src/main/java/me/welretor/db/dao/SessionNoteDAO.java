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
import me.welretor.db.spec.SessionNote;

/**
 * Access to the stored session notes; Dagger injects the shared database it works on. A session
 * has at most one note, kept in the session_note table.
 */
public class SessionNoteDAO {

    public static final String TABLE_NAME = "session_note";

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public SessionNoteDAO() {
        // mDDSquidDatabase is null until this injection returns.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * Stores the note under its session id, replacing the note stored for that session before.
     */
    public void saveSessionNote(SessionNote sessionNote) {
        ContentValues values = new ContentValues();
        values.put(SessionNoteColumns.SESSION_ID, sessionNote.getSessionID());
        values.put(SessionNoteColumns.TITLE, sessionNote.getTitle());
        values.put(SessionNoteColumns.CONTENT, sessionNote.getContent());
        // A null session id breaks NOT NULL, so no row is written; a replaced note gets a new _id.
        // Title and content may be null.
        mDDSquidDatabase.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Every stored note, ordered by title; an empty list when there is none.
     */
    public List<SessionNote> getSessionNotes() {
        List<SessionNote> sessionNotes = new ArrayList<>();
        // Titles sort with SQLite's default binary collation: NULL titles come first, and "Zoo"
        // sorts before "apple" since uppercase letters come first.
        Cursor cursor = mDDSquidDatabase.getReadableDatabase().query(TABLE_NAME,
                new String[]{SessionNoteColumns.SESSION_ID, SessionNoteColumns.TITLE, SessionNoteColumns.CONTENT},
                null, null, null, null, SessionNoteColumns.TITLE);
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection above: 0 session id, 1 title, 2 content.
                sessionNotes.add(new SessionNote(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closed in finally even if reading a row throws.
            cursor.close();
        }
        return sessionNotes;
    }

    public interface SessionNoteColumns {
        String SESSION_ID = "session_id";
        String TITLE = "title";
        String CONTENT = "content";
    }

    /**
     * The unique session id replaces on conflict, so saving a note again overwrites it.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SessionNoteColumns.SESSION_ID + " TEXT NOT NULL, "
                + SessionNoteColumns.TITLE + " TEXT, "
                + SessionNoteColumns.CONTENT + " TEXT, "
                + "UNIQUE (" + SessionNoteColumns.SESSION_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
