/*
 * Defines the activity_group SQLite table and the content URIs that address it. Class
 * initialization builds CONTENT_URI from the inherited BASE_CONTENT_URI and reads both MIME type
 * strings through the inherited resources. createTable runs the DDL and then adds the index, and
 * dropTable removes the table. The nested ActivityGroupColumns interface supplies every column
 * name, so the DDL, the sort order and callers share one spelling.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class ActivityGroupTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("activity_group").build();	
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_activitygroup_mimeType_dir);	
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_activitygroup_mimeType_item);	
	/**
	 * Newest groups first; updated defaults to 0, so rows inserted without it sort after every row
	 * that has a positive timestamp.
	 */
	public static final String DEFAULT_SORT_CREATED = ActivityGroupColumns.UPDATED+" DESC";
	
	public static Uri buildActivitiesByActivityGroupingIdUri(String activityGroupingId){
		// Produces activity_group/user/<id>; the extra user segment keeps this path apart from the
		// one-segment activity_group/<id> form built below.
		return CONTENT_URI.buildUpon().appendPath("user").appendPath(activityGroupingId).build();
	}
	
	public static Uri buildbyActivityGroupId(String ActivityGroupId){
		return CONTENT_URI.buildUpon().appendPath(ActivityGroupId).build();
	}

	public static void createTable(SQLiteDatabase db){
		// UNIQUE over (activity_group_id, grouping_id) with ON CONFLICT REPLACE means that
		// inserting an existing pair deletes the old row and inserts the new one under a fresh
		// _id; rows that omit grouping_id all share the default '0' and so collide on
		// activity_group_id alone.
		db.execSQL("CREATE TABLE activity_group ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ActivityGroupColumns.ACTIVITY_GROUP_ID + " TEXT NOT NULL, "
				+ActivityGroupColumns.TYPE + " TEXT, "
				+ActivityGroupColumns.VERB + " TEXT, "
				+ActivityGroupColumns.ACTIVITY_TYPE + " TEXT, "
				+ActivityGroupColumns.UPDATED + " INTEGER DEFAULT 0, "
				+ActivityGroupColumns.NUMBER_ACTIVITY_GROUPED + " INTEGER DEFAULT 1, "
				+ActivityGroupColumns.ACTIVITIES + " TEXT, "
				+ActivityGroupColumns.GROUPING_ID + " TEXT DEFAULT \'0\', "
				+ActivityGroupColumns.COMPONENT + " TEXT , "
				+"UNIQUE ("+ActivityGroupColumns.ACTIVITY_GROUP_ID+","+ActivityGroupColumns.GROUPING_ID +") ON CONFLICT REPLACE)" );
		createIndex(db);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS activity_group");
	}
	private static void createIndex(SQLiteDatabase db) {
		// The index leads with grouping_id, so it serves lookups by grouping alone or by grouping
		// plus group id. It has no IF NOT EXISTS clause, so it can only be created once per table.
		db.execSQL("CREATE INDEX  activity_group_grouping_id ON activity_group( "+ActivityGroupColumns.GROUPING_ID+
				" ,"+ActivityGroupColumns.ACTIVITY_GROUP_ID+")");
	}

	public interface ActivityGroupColumns {
		String ACTIVITY_GROUP_ID  	= "activity_group_id";
		String TYPE					= "type";
		String VERB                 = "verb";
		String ACTIVITY_TYPE        = "activity_type";
		String UPDATED              = "updated";
		String NUMBER_ACTIVITY_GROUPED  = "number_activity_grouped";
		String ACTIVITIES               = "activities";
		String GROUPING_ID              = "grouping_id";
		String COMPONENT                = "component";
		String POSITION_ITEM_FEED       = "position_activity_feed";

	}
}
