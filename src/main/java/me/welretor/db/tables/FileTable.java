package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * File links shown by a files list. The same file may sit in several lists, so a row is keyed by
 * (file_id, file_list_id); the download columns track its offline copy.
 */
public class FileTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.file";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.file";

	public static Uri buildByListId(String listId) {
		// Resolves to file/list/<listId>: the files of one list.
		return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
	}

	/**
	 * Resolves to file/download/<downloadReferenceId>, the rows a DownloadManager reference was
	 * recorded on.
	 */
	public static Uri buildByDownloadId(String downloadId) {
		// The reference id is passed as text in the path. The column stores it as INTEGER and is 0
		// until one is recorded.
		return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
	}

	public static Uri buildGetAllNotDownloaded() {
		// Resolves to file/not_downloaded.
		return CONTENT_URI.buildUpon().appendPath("not_downloaded").build();
	}

	public interface FileColumns {
		String FILE_ID = "file_id";
		String NAME = "file_name";
		String URL = "file_url";
		String LIST_ID = "file_list_id";
		String DOWNLOAD_ID = "file_download_id";
		/**
		 * Defaults to 0, and a replaced row returns to 0 whatever its offline copy's state.
		 */
		String IS_DOWNLOADED = "file_is_downloaded";
	}

	/**
	 * A repeated (file_id, file_list_id) replaces the earlier row, which resets its download
	 * columns to their defaults.
	 */
	public static void createTable(SQLiteDatabase db) {
		// Keyed by the pair, so the same file in two lists takes two rows, each with its own
		// download columns.
		db.execSQL("CREATE TABLE file ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FileColumns.FILE_ID + " TEXT NOT NULL, "
				+ FileColumns.NAME + " TEXT, "
				+ FileColumns.URL + " TEXT, "
				+ FileColumns.LIST_ID + " TEXT, "
				+ FileColumns.DOWNLOAD_ID + " INTEGER DEFAULT 0, "
				+ FileColumns.IS_DOWNLOADED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + FileColumns.FILE_ID + ", " + FileColumns.LIST_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS file");
	}
}
