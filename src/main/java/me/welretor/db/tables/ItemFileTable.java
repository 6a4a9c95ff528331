/*
 * Defines the item_file table and the content URIs for it. The static builders only assemble paths
 * under CONTENT_URI and run no query. createTable must run before any file row is stored, and
 * dropTable removes the table with every row in it.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Files attached to an item (a session's slides, an exhibitor's brochure). A row is keyed by
 * (item_file_id, item_file_item_id); the download columns track its offline copy.
 */
public class ItemFileTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_file";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.item_file";

	/**
	 * Resolves to item_file/item/<itemId>. appendPath encodes the id as a single path segment.
	 */
	public static Uri buildByItemFileItemId(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * Resolves to item_file/download/<downloadReferenceId>.
	 */
	public static Uri buildByDownloadId(String downloadId) {
		return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
	}

	/**
	 * Resolves to item_file/not_downloaded. This method only builds the path.
	 */
	public static Uri buildGetAllNotDownloaded() {
		return CONTENT_URI.buildUpon().appendPath("not_downloaded").build();
	}

	public interface ItemFileColumns {
		String ITEM_FILE_ID = "item_file_id";
		String NAME = "item_file_name";
		String URL = "item_file_url";
		String ITEM_ID = "item_file_item_id";
		/**
		 * Defaults to 0, so files stored without an order tie with each other.
		 */
		String DISPLAY_ORDER = "item_file_display_order";
		String DOWNLOAD_ID = "item_file_download_id";
		String IS_DOWNLOADED = "item_file_is_downloaded";
	}

	/**
	 * The same item_file_id may appear under several items. Storing a repeated (item_file_id,
	 * item_file_item_id) pair replaces the earlier row, so its download id and downloaded flag go
	 * back to 0 unless the new values set them.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_file ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemFileColumns.ITEM_FILE_ID + " TEXT NOT NULL, "
				+ ItemFileColumns.NAME + " TEXT, "
				+ ItemFileColumns.URL + " TEXT, "
				+ ItemFileColumns.ITEM_ID + " TEXT, "
				+ ItemFileColumns.DISPLAY_ORDER + " INTEGER DEFAULT 0, "
				+ ItemFileColumns.DOWNLOAD_ID + " INTEGER DEFAULT 0, "
				+ ItemFileColumns.IS_DOWNLOADED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + ItemFileColumns.ITEM_FILE_ID + ", " + ItemFileColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS item_file");
	}
}
