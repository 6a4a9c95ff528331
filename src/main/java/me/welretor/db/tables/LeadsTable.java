/*
 * Defines the lead table's schema and column names, plus the Uris and MIME-type strings that
 * address it. All members are static and build on the base Uri and resources inherited from
 * BaseDatabaseTable. The Uri builders add path segments to CONTENT_URI. createTable and dropTable
 * run raw SQL on a database handle the caller passes in.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class LeadsTable extends BaseDatabaseTable{

	/**
	 * Built once at class load by adding the segment lead to the inherited base Uri; every builder
	 * below extends this value.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("lead").build();
	/**
	 * These resource lookups run during static initialisation, so the inherited resources object
	 * must be usable when this class first loads.
	 */
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_leads_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_leads_mimeType_item);

	/**
	 * Puts rows with the highest scanned_at value first.
	 */
	public static final String DEFAULT_SORT = LeadColumns.SCANNED_AT + " DESC ";
	
	public static Uri buildLeadForId(String leadId) {
		return CONTENT_URI.buildUpon().appendPath(leadId).build();
	}
	
	/**
	 * Adds temp before the id, so id 42 gives .../lead/temp/42 and stays distinct from
	 * buildLeadForId's .../lead/42.
	 */
	public static Uri buildLeadFortempId(String leadId) {
		return CONTENT_URI.buildUpon().appendPath("temp").appendPath(leadId).build();
	}
	
	public static Uri buidLeadsListUri() {
		return CONTENT_URI.buildUpon().appendPath("all_expect_unsynced").build(); 
	}
	public interface LeadColumns {
		String LEAD_ID = "lead_id";
		String FIRST_NAME = "lead_first_name";
		String LAST_NAME = "lead_last_name";
		String LEAD_USER_ID = "lead_user_id";
		String SCANNED_DATA = "lead_scanned_data";
		String NOTES = "lead_notes";
		String EMAIL = "lead_email";
		String LEAD_TITLE = "lead_title";
		String LEAD_COMPANY = "lead_company";
		String LEAD_IMAGE_URL = "lead_image_url";
		String UPDATED = "lead_updated";
		String IS_SYNCED = "lead_synced";
		String IS_SYNCING = "lead_is_syncing";
		String IDENTIFIER = "lead_identifer";
		String SCANNED_AT = "lead_scanned_at";
		String TRY_NEXT_TIME = "lead_try_next_time";
		String LEAD_SCANTYPE = "lead_scan_type";
		String LEAD_SOURCE = "lead_source";
		String TEMP_ID = "lead_temp_id";
		String LEAD_QUALITFICATION_VALUES = "lead_qualification";
		String LEAD_SYNC_RETRIES = "lead_sync_retries";
		String LEAD_CAPTURER_ID = "lead_capturer_id";
	}
	
	public static void createTable(SQLiteDatabase db) {
		 // IF NOT EXISTS makes this a no-op on an existing table, so column changes made here
		 // reach an old database only through dropTable followed by createTable. Because lead_id
		 // is unique with ON CONFLICT REPLACE, inserting a known lead_id deletes the old row and
		 // inserts a new one, which gets a new _ID. Rows with a null lead_id never conflict, since
		 // SQLite treats NULLs as distinct. The counters and flags default to 0, except
		 // lead_synced, which defaults to 1.
		 db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				 "lead"             + " (" + BaseColumns._ID +
				 " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				 LeadColumns.LEAD_ID + " TEXT , " +
				 LeadColumns.FIRST_NAME + " TEXT, " +
				 LeadColumns.LAST_NAME + " TEXT, " +
				 LeadColumns.LEAD_USER_ID + " TEXT, " +
				 LeadColumns.SCANNED_DATA + " TEXT, " + 
				 LeadColumns.NOTES + " TEXT, " +
				 LeadColumns.EMAIL + " TEXT, " +
				 LeadColumns.LEAD_TITLE + " TEXT, " +
				 LeadColumns.LEAD_COMPANY + " TEXT, " +
				 LeadColumns.LEAD_IMAGE_URL + " TEXT, " +
				 LeadColumns.UPDATED + " INTEGER DEFAULT 0, " +
				 LeadColumns.IS_SYNCED + " INTEGER DEFAULT 1, " +
				 LeadColumns.IS_SYNCING + " INTEGER DEFAULT 0, " +
				 LeadColumns.IDENTIFIER + " TEXT " +
				 " , " + LeadColumns.SCANNED_AT + " INTEGER DEFAULT 0" +
				 " , " + LeadColumns.TRY_NEXT_TIME + " INTEGER DEFAULT 0" +
				 ", " + LeadColumns.LEAD_SCANTYPE + " INTEGER" +
				 " , " + LeadColumns.LEAD_SOURCE + " INTEGER" +
				 " , " + LeadColumns.TEMP_ID + " TEXT" +
				 " , " + LeadColumns.LEAD_QUALITFICATION_VALUES + " INTEGER" +
				 " , " + LeadColumns.LEAD_SYNC_RETRIES + " INTEGER" +
				 " , " + LeadColumns.LEAD_CAPTURER_ID + " INTEGER DEFAULT 0" +
				 " , " + " UNIQUE (" +
				 LeadColumns.LEAD_ID +
				 ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "lead");
	}

}
