/*
 * Defines the survey_list_mapping table, which links list ids to survey ids, along with its Uri
 * and a builder that addresses one mapping by id.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyListMappingTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_list_mapping").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_survey_list_mapping_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_list_mapping_mimeType_item);

	public static Uri buildMappingIdUri(String id) {
		// Mapping id 5 gives .../survey_list_mapping/mapping_id/5.
		return CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath(id).build();
	}

	public interface SurveyListMappingColumns {
	
		String LIST_MAPPING_ID = "list_mapping_id";
		String LIST_ID = "list_id";
		String SURVEY_ID = "survey_id";
	}
	
	public static void createTable(SQLiteDatabase db) {
		 // survey_id declares a reference to surveys.survey_id, the table SurveyTable creates. The
		 // unique pair (survey_id, list_id) keeps one row per survey and list and replaces that
		 // row on a repeat insert. The same survey may still appear in many lists.
		 db.execSQL("CREATE TABLE " + "survey_list_mapping" + " ("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		 				+ SurveyListMappingColumns.LIST_MAPPING_ID  + " TEXT, "
		 				+ SurveyListMappingColumns.LIST_ID    + " TEXT, "
		                + SurveyListMappingColumns.SURVEY_ID   + " TEXT "
		                + " REFERENCES " + "surveys" + "(" + SurveyListMappingColumns.SURVEY_ID + "), "
		                +" UNIQUE (" + SurveyListMappingColumns.SURVEY_ID +", "+ SurveyListMappingColumns.LIST_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "survey_list_mapping");
	}

}
