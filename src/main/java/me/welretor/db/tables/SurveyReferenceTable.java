/*
 * Defines the survey_reference table, which stores a complete value and a started value per survey
 * id and item id. It also provides Uris that select rows either by mapping id or by survey id.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class SurveyReferenceTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("survey_reference").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_survey_reference_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);

	/**
	 * The two builders differ only in the segment placed before the value, mapping_id or
	 * survey_id; survey 9 gives .../survey_reference/survey_id/9.
	 */
	public static Uri buildMappingIdUri(String mappingId) {
		return CONTENT_URI.buildUpon().appendPath("mapping_id").appendPath(mappingId).build();
	}

    public static Uri buildSurveyIdUri(String surveyId) {
        return CONTENT_URI.buildUpon().appendPath("survey_id").appendPath(surveyId).build();
    }

	public interface SurveyReferenceColumns {
	
		String ITEM_MAPPING_ID = "item_mapping_id";
		String ITEM_ID = "item_id";
		String COMPLETED = "complete";
		String STARTED = "started";
		String SURVEY_ID = "survey_id";
	}
	
	public static void createTable(SQLiteDatabase db) {
		 // The pair (survey_id, item_id) is unique, so writing the same pair again replaces the
		 // row and complete and started hold the latest write. survey_id references
		 // surveys.survey_id. SurveyTable's DEFAULT_SORT reads complete and started from this
		 // table.
		 db.execSQL("CREATE TABLE " + "survey_reference"          + " ("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		 				+ SurveyReferenceColumns.ITEM_MAPPING_ID   + " TEXT, "
		 				+ SurveyReferenceColumns.ITEM_ID    + " TEXT, "
		                + SurveyReferenceColumns.COMPLETED    + " INTEGER, "
		                + SurveyReferenceColumns.STARTED      + " INTEGER, "
		                + SurveyReferenceColumns.SURVEY_ID    + " TEXT " 
		                + " REFERENCES " + "surveys" + "(" + SurveyReferenceColumns.SURVEY_ID + "), "
		                +" UNIQUE (" + SurveyReferenceColumns.SURVEY_ID +", "+ SurveyReferenceColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "survey_reference");
	}

}
