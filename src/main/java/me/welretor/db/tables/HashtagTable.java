/*
 * Defines the hashtag table, which stores one row per tag name with a usage count, along with
 * content URIs and two raw SQL builders for looking tags up. createHashtagFilterQuery returns up
 * to ten tags by name prefix, most used first, while createHashtagQuery returns a statement whose
 * single placeholder the caller binds to an exact name.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import me.welretor.R;

public class HashtagTable extends BaseDatabaseTable {

	/**
	 * Most used first, by the count column, which defaults to 0.
	 */
	public static final String DEFAULT_SORT_TRENDING= HashtagColumns.HASHTAG_COUNT + " DESC";
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("hashtag").build();	
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_hashtag_mimeType_dir);	
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_hashtag_mimeType_item);	


	public static Uri buildHashtagSearchUri(String filter){
		// Yields hashtag/search/<filter>, with the filter encoded as one path segment.
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(filter).build();
	}	

	public static Uri buildHashtagUri(String id){
		return CONTENT_URI.buildUpon().appendPath(id).build();
	}	
	public static boolean isHashtagUri(Uri uri) {
		List<String> paths = uri.getPathSegments();
		// Checks the first path segment only; a URI with no path gives an empty list, and get(0)
		// then throws IndexOutOfBoundsException.
		return "hashtag".equals(paths.get(0));
	}
	
	public static void createTable(SQLiteDatabase db){
		// UNIQUE on name with ON CONFLICT REPLACE keeps one row per tag, so re-inserting a name
		// replaces its row and count; if the insert leaves count out, the new row gets 0.
		db.execSQL("CREATE TABLE hashtag ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+HashtagColumns.HASHTAG_NAME+ " TEXT NOT NULL,"
				+HashtagColumns.HASHTAG_COUNT + " INTEGER DEFAULT 0, "
				+"UNIQUE ("+HashtagColumns.HASHTAG_NAME+") ON CONFLICT REPLACE)" );
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS hashtag");		
	}
	
	public interface HashtagColumns {
		String HASHTAG_NAME = "name";		
		String HASHTAG_COUNT = "count";		

	}
	public static String createHashtagFilterQuery(String projection, String filter) {
		// quotes in the filter are doubled so it stays inside the SQL string literal
		String escapedFilter = filter == null ? null : filter.replace("'", "''");
		// Example: projection name and filter it's give select distinct name from hashtag where
		// hashtag.name LIKE 'it''s%' order by count DESC LIMIT 10. A null filter is written as the
		// text null, giving LIKE 'null%'.
		String query = "select distinct "+projection+" from hashtag"+
				" where  hashtag."+HashtagTable.HashtagColumns.HASHTAG_NAME +
				" LIKE '"+escapedFilter+"%' order by "+DEFAULT_SORT_TRENDING+" LIMIT 10";
		return query;
	}
	public static String createHashtagQuery(String projection) {
		// The projection is placed into the SQL as given, and the caller must supply one bind
		// argument, the exact tag name, for the ? placeholder.
		String query = "select distinct "+projection+" from hashtag"+
				" where  hashtag."+HashtagTable.HashtagColumns.HASHTAG_NAME +" = ?";
				
		return query;
	}

}
