package me.welretor.model;

import android.database.Cursor;

import me.welretor.db.tables.SurveyTable.SurveyColumns;

/**
 * A survey row of the survey lists and cards, from the surveys table. The survey id is the model
 * id, so getSurveyId and getId return the same value.
 */
public class Survey extends BaseModel {

    private String name;
    private String itemId;

    /**
     * Reads the survey columns the cursor holds, by name.
     */
    public Survey(Cursor cursor) {
        // The survey id is stored in the inherited id, which is why getSurveyId and getId agree.
        this.id = getString(cursor, SurveyColumns.SURVEY_ID);
        this.name = getString(cursor, SurveyColumns.NAME);
        this.itemId = getString(cursor, SurveyColumns.ITEM_ID);
    }

    /**
     * Returns null both when the column is missing from the projection and when it holds NULL, so
     * a narrower projection leaves fields null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    public String getSurveyId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * The item the survey is shown for; a global survey has none in its row.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
