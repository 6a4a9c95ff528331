/*
 * Defines the activity SQLite table, its two secondary indexes, and the content URIs used to reach
 * single activities or activities by mapping id. As in the other table classes, CONTENT_URI and
 * the MIME strings are built at class initialization from inherited members. createTable must run
 * on a database without this table, because it creates the table and then both indexes with no IF
 * NOT EXISTS guard. Column names live in the nested ActivityColumns interface and are shared by
 * the DDL, the index definitions and the default sort.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class ActivityTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("activity").build();	
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_activity_mimeType_dir);	
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activity_mimeType_item);	
	/**
	 * Newest activities first, by the created column, which defaults to 0 when an insert leaves it
	 * out.
	 */
	public static final String DEFAULT_SORT_CREATED = ActivityColumns.CREATED+ " DESC";


	public static Uri buildbyActivityId(String activityId){
		// Yields activity/<activityId>; Uri.Builder.appendPath encodes the id, so characters such
		// as '/' stay inside one segment.
		return CONTENT_URI.buildUpon().appendPath(activityId).build();
	}

	public static Uri buildByMappingId(String mappingId){
		// Yields activity/mapping_id/<mappingId>, a two-segment path that stays distinct from the
		// one-segment form built by buildbyActivityId.
		return CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath(mappingId).build();
	}

	public static void createTable(SQLiteDatabase db){
		// activity_id, activity_group_id and mapping_id are NOT NULL, so an insert missing any of
		// them fails. UNIQUE (activity_id, activity_group_id) with ON CONFLICT REPLACE lets the
		// same activity appear once per group, and re-inserting a pair replaces the row under a
		// new _id. The two flag columns hold 0 or 1 and default to 0.
		db.execSQL("CREATE TABLE activity ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ActivityColumns.ACTIVITY_ID         + " TEXT NOT NULL, "
				+ActivityColumns.ACTIVITY_GROUP_ID   + " TEXT NOT NULL, "
				+ActivityColumns.CREATED             + " INTEGER DEFAULT 0, " 
				+ActivityColumns.CALL_TO_ACTION +" TEXT, "
				+ActivityColumns.CHECKIN_ASSOCIATIONS+" TEXT, "
				+ActivityColumns.COMMENTS+" TEXT, "
				+ActivityColumns.IMAGES+" TEXT, "
				+ActivityColumns.LIKES+" TEXT, "
				+ActivityColumns.OFFERS+" TEXT, "
				+ActivityColumns.METADATATAGS+" TEXT, "
				+ActivityColumns.MAPPING_ID +" TEXT NOT NULL, "
				+ActivityColumns.SOURCE_USER_ID +" INTEGER REFERENCES user"+
				"(user_id), "
				+ActivityColumns.TARGET_DESCRIPTION       + " TEXT, "
				+ActivityColumns.TARGET_ID                + " TEXT, "
				+ActivityColumns.TARGET_IMAGE_URL         + " TEXT, "
				+ActivityColumns.TARGET_NAME              + " TEXT, "
				+ActivityColumns.TARGET_DATA_TYPE + " TEXT, "
				+ActivityColumns.TARGET_FACT + " TEXT, "
				+ActivityColumns.TARGET_FACT_TYPE + " TEXT, "
				+ActivityColumns.TARGET_ITEM_TYPE + " TEXT, "
				+ActivityColumns.TYPE+" TEXT, "
				+ActivityColumns.VERB+" TEXT, "
				+ActivityColumns.ACTIVITY_CONTEXT+" TEXT, "
				+ActivityColumns.NOTES+" TEXT, "
				+ActivityColumns.COMPONENT+" TEXT, "
				+ActivityColumns.VIDEO_URL+" TEXT, "
				+ActivityColumns.PAYLOAD+" TEXT, "
				+ActivityColumns.HAS_USER_PERFORMED_CURRENT_ACTION+" INTEGER DEFAULT 0, "
				+ActivityColumns.IS_PROMOTED+" INTEGER DEFAULT 0, "
				+"UNIQUE ("+ActivityColumns.ACTIVITY_ID+","+ActivityColumns.ACTIVITY_GROUP_ID +") ON CONFLICT REPLACE)" );
		// The indexes name columns of this table, so they can only be added after the CREATE TABLE
		// above succeeds.
		createIndex(db);

	}
	public static void dropTable(SQLiteDatabase db) {
		// In SQLite, dropping the table also drops both indexes made by createIndex, so a later
		// createTable can recreate them without name clashes.
		db.execSQL("DROP TABLE IF EXISTS activity");		
	}

	private static void createIndex(SQLiteDatabase db){ 
		// Covers lookups of one group's activities, and of a single activity inside a group,
		// through the (activity_group_id, activity_id) prefix.
		db.execSQL("CREATE INDEX  activity_activity_group_id ON activity( "
				+ActivityColumns.ACTIVITY_GROUP_ID+","+ActivityColumns.ACTIVITY_ID +" )");
		// Serves queries on one source user's activities, optionally narrowed by type, since
		// source_user_id is the leading column.
		db.execSQL("CREATE INDEX  activity_source_user_id ON activity( "
				+ActivityColumns.SOURCE_USER_ID+" , "+ActivityColumns.TYPE+" )");
	}

	public interface ActivityColumns {
		String ACTIVITY_ID = "activity_id";
		String ACTIVITY_GROUP_ID = "activity_group_id";
		String CREATED = "created";
		String CALL_TO_ACTION = "call_to_action";
		String CHECKIN_ASSOCIATIONS = "checkin_associations";
		String COMMENTS = "comments";
		String IMAGES = "images";
		String LIKES = "likes";
		String OFFERS = "offers";
		String METADATATAGS = "metadatatags";
		String  MAPPING_ID = "mapping_id";
		String SOURCE_USER_ID = "source_user_id";
		String TARGET_DESCRIPTION = "target_description";
		String TARGET_ID = "target_id";
		String TARGET_IMAGE_URL = "target_image_url";
		String TARGET_NAME = "target_name";
		String TARGET_DATA_TYPE = "target_data_type";
		String TARGET_FACT = "target_fact";
		String TARGET_FACT_TYPE = "target_fact_type";
		String TARGET_ITEM_TYPE = "target_item_type";
		String TYPE = "type";
		String VERB = "verb";
		String ACTIVITY_CONTEXT = "activity_context";
		String NOTES = "notes";
		String COMPONENT = "component";
		String VIDEO_URL =  "video_url";
		String PAYLOAD =  "payload";
		String HAS_USER_PERFORMED_CURRENT_ACTION =  "has_user_performed_current_action";
		String IS_PROMOTED=  "is_promoted";


	}

}
