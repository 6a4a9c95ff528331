/*
 * Defines the surveys table and its Uris for global surveys, surveys by item and single surveys.
 * It also defines the default ordering used when surveys are read together with survey_reference
 * rows.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("surveys").build();
	public static final Uri GLOBAL_SURVEY_URI = CONTENT_URI.buildUpon().appendPath("global").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_surveys_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_surveys_mimeType_item);

    public static Uri buildSurveysForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

	/**
	 * Item 3 and survey 8 give .../surveys/item/3/ids/8, which extends the path that
	 * buildSurveysForItemIdUri produces.
	 */
	public static Uri buildSurveyForItemUri(String itemId, String surveyId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).appendPath("ids").appendPath(surveyId).build();
	}

    public static Uri buildSurveyForId(String surveyId) {
        return CONTENT_URI.buildUpon().appendPath(surveyId).build();
    }

    /**
     * The columns carry table prefixes, so this order works only in a query that includes both
     * surveys and survey_reference. complete ASC puts 0 before 1. Then the higher started value
     * comes first, and finally the name, in Android's locale-aware LOCALIZED collation.
     */
    public static final String DEFAULT_SORT = "survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED";
	
	public interface SurveyColumns {

		String SURVEY_ID = "survey_id";
		String IS_GLOBAL  = "is_global";
		String ITEM_ID  = "item_id";
		public static final String APPLICATION_ID = "application_id";
		String UPDATED = "updated";
		String NAME  = "name";
		String DESCRIPTION  = "description";
	}

	public static void createTable(SQLiteDatabase db) {
		 // Plain CREATE TABLE errors if surveys already exists. survey_id is required and unique,
		 // so a repeated id replaces the row. is_global and updated default to 0.
		 db.execSQL("CREATE TABLE " + "surveys" + " ( " + BaseColumns._ID + 
				 		" INTEGER PRIMARY KEY AUTOINCREMENT," + 
				 		SurveyColumns.SURVEY_ID + " TEXT NOT NULL, " +
				 		SurveyColumns.IS_GLOBAL + " INTEGER DEFAULT 0, " +
	                    SurveyColumns.ITEM_ID + " TEXT, " +
	                    SurveyColumns.APPLICATION_ID + " INTEGER, " +
				        SurveyColumns.UPDATED + " INTEGER DEFAULT 0, " +
				        SurveyColumns.NAME + " TEXT, " +
				        SurveyColumns.DESCRIPTION + " TEXT, " +
		                "UNIQUE (" + SurveyColumns.SURVEY_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		 db.execSQL("DROP TABLE IF EXISTS " + "surveys");
	}

}
