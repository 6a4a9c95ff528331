/*
 * Defines the exhibitor_portal_mapping table, which links an item id to an exhibitor portal id
 * under a mapping id, plus the content URI for looking rows up by mapping id. createTable and
 * dropTable create and remove the table, and the nested interface supplies the three column names.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class ExhibitorPortalMappingTable extends BaseDatabaseTable {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("exhibitor_portal_mapping").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_exhibitor_mapping_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);


    public static Uri buildMappingIdUri(String mappingId) {
        // Yields exhibitor_portal_mapping/<mappingId>, with the id encoded as one path segment.
        return CONTENT_URI.buildUpon().appendPath(mappingId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE (item_id, exhibitor_portal_id) with ON CONFLICT REPLACE keeps one row per item
        // and portal, and mapping_id is not part of that key. All three columns are nullable, and
        // SQLite treats NULLs as distinct in UNIQUE, so rows with a null item_id never conflict.
        db.execSQL("CREATE TABLE exhibitor_portal_mapping ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ExhibitorPortalMappingColumn.MAPPING_ID + " TEXT, "
                + ExhibitorPortalMappingColumn.ITEM_ID + " TEXT, "
                + ExhibitorPortalMappingColumn.EXHIBITOR_UID + " TEXT, "
                + " UNIQUE (" + ExhibitorPortalMappingColumn.ITEM_ID + ", " + ExhibitorPortalMappingColumn.EXHIBITOR_UID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS exhibitor_portal_mapping");
    }

    public interface ExhibitorPortalMappingColumn {
        String MAPPING_ID = "mapping_id";
        String ITEM_ID = "item_id";
        String EXHIBITOR_UID = "exhibitor_portal_id";
    }
}
