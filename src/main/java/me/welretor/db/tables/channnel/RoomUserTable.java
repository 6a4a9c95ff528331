/*
 * Defines the room_user membership table and its content URIs. Each row links one user to one
 * room, and the builder only appends a room id under CONTENT_URI.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * Members of chat rooms, one row per (room_id, user_id).
 */
public class RoomUserTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("room_user").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.room_user";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.room_user";

	/**
	 * Resolves to room_user/room/<roomId>: the members of one room.
	 */
	public static Uri buildRoomUserForRoomIdUri(String roomId) {
		// appendPath encodes the room id as a single segment.
		return CONTENT_URI.buildUpon().appendPath("room").appendPath(roomId).build();
	}

	public interface RoomUserColumns {
		String ROOM_ID = "room_id";
		String USER_ID = "user_id";
	}

	/**
	 * Both ids are required. Adding a user to the same room again replaces the row, so each pair
	 * appears at most once, while one user may belong to many rooms.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE room_user ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RoomUserColumns.ROOM_ID + " TEXT NOT NULL, "
				+ RoomUserColumns.USER_ID + " TEXT NOT NULL, "
				+ "UNIQUE (" + RoomUserColumns.ROOM_ID + ", " + RoomUserColumns.USER_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * Removes every membership of every room along with the table.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS room_user");
	}
}
