/*
 * Maintains a full-text search table over users and items. The table itself holds one searchable
 * body per user or item, tagged with a type code and a section label.
 * createGlobalSearchDataTrigger installs triggers that insert a row when a user or item is
 * inserted and delete it when the source row is deleted. GLOBAL_SEARCH_SORT_ORDER then orders
 * results by section.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class GlobalSearchFTSTable extends BaseDatabaseTable {
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("global_search").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_global_search_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_global_search_mimeType_item);
    /**
     * Type codes that the triggers write into the type column; the delete triggers match on them,
     * so a user id and an item id with the same text never remove each other's rows.
     */
    public static final int ITEM_TYPE = 1;
    public static final int USER_TYPE = 2;
    public static final String USER_LOCAL = resources.getString(R.string.attendees);
    /**
     * Example: with sections Sessions, Speakers and the attendees label, the CASE gives 0, 0, 1,
     * so attendee results come after every other section and the rest are ordered by section name.
     */
    public static final String GLOBAL_SEARCH_SORT_ORDER ="case when "+GlobalSearchFTSReferenceColumn.SECTION +" = '"+ USER_LOCAL+"' then 1 else 0 end , "+GlobalSearchFTSReferenceColumn.SECTION;
    public static Uri builSearchUriI(String query) {
        // Yields global_search/<query>, with the whole query encoded into one path segment.
        return CONTENT_URI.buildUpon().appendPath(query).build();
    }

    public static void createTable(SQLiteDatabase db){
        // Uses SQLite's fts3 module with the porter tokenizer, so indexed words are stemmed and a
        // MATCH on running also finds run.
        db.execSQL("CREATE VIRTUAL TABLE global_search_table USING fts3(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                GlobalSearchFTSReferenceColumn.BODY + " TEXT NOT NULL," +
                GlobalSearchFTSReferenceColumn.TYPE + " TEXT NOT NULL," +
                GlobalSearchFTSReferenceColumn.SECTION + " TEXT ," +
                GlobalSearchFTSReferenceColumn.ITEM_ID + " TEXT REFERENCES items(id)," +
                GlobalSearchFTSReferenceColumn.USER_ID + " TEXT REFERENCES user(user_id)," +
                "UNIQUE (" + GlobalSearchFTSReferenceColumn.ITEM_ID + "," + GlobalSearchFTSReferenceColumn.USER_ID + ") ON CONFLICT REPLACE," +
                "tokenize=porter)");
    }

    /**
     * Must run after the user, items and list tables exist, because SQLite rejects a trigger on a
     * missing table; the two insert triggers have no IF NOT EXISTS and so can only be created
     * once.
     */
    public static void createGlobalSearchDataTrigger(SQLiteDatabase db){

        // Each delete trigger removes only search rows of its own type, keyed by the deleted row's
        // id.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_global_search_global_delete AFTER DELETE ON user " +
                "BEGIN DELETE FROM global_search_table " +
                " WHERE " + GlobalSearchFTSReferenceColumn.USER_ID + "=old.user_id and " + GlobalSearchFTSReferenceColumn.TYPE + "=" + USER_TYPE + "; END;");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_global_search_item_delete AFTER DELETE ON items " +
                "BEGIN DELETE FROM global_search_table " +
                " WHERE " + GlobalSearchFTSReferenceColumn.ITEM_ID + "=old.id and " + GlobalSearchFTSReferenceColumn.TYPE + "=" + ITEM_TYPE + "; END;");


        // Body example: first Ann, last Lee, no title, company Acme, no bio gives "Ann; Lee; ;
        // Acme; ; ", because ifnull turns each missing field into an empty string before the join.
        db.execSQL("CREATE TRIGGER trigger_global_search_global_insert AFTER INSERT ON user " +
                "BEGIN INSERT INTO global_search_table ( " + GlobalSearchFTSReferenceColumn.TYPE + ", "+
                GlobalSearchFTSReferenceColumn.USER_ID+","+
                GlobalSearchFTSReferenceColumn.SECTION+","+
                GlobalSearchFTSReferenceColumn.BODY + ") "+
                "Select  "+USER_TYPE+",user_id,'"+ USER_LOCAL+"'," +
                " ifnull(first_name,'')|| '; ' " +
                "||ifnull(last_name,'')|| '; ' " +
                "||ifnull(title,'')|| '; ' " +
                "||ifnull(company,'')|| '; ' " +
                "||(ifnull(bio,'')|| '; ' ) " +
                "from user where user_id = new.user_id;"+
                " END;");

        // The list join supplies the section name. The WHERE test list.is_hidden = 0 skips items
        // in hidden lists and also items with no matching list row, since NULL = 0 is not true.
        db.execSQL("CREATE TRIGGER trigger_global_search_item_insert AFTER INSERT ON items " +
                "BEGIN INSERT INTO global_search_table ( " + GlobalSearchFTSReferenceColumn.TYPE + ", " +
                            GlobalSearchFTSReferenceColumn.ITEM_ID + ","+
                            GlobalSearchFTSReferenceColumn.SECTION+","+
                            GlobalSearchFTSReferenceColumn.BODY + ") "+
                            "Select  "+ITEM_TYPE+",id,list.name,(" +
                            "ifnull(items.name,'')|| '; ' " +
                            "||ifnull(items.description,'')|| '; ' " +
                            "||ifnull(summary,'')|| ';'  ) " +
                            "from items " +
                            "LEFT OUTER JOIN list ON items.list_id = list.list_id " +
                            "where id = new.id AND list.is_hidden" +
                            " = 0; END;");

    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS global_search_table");
    }

    public interface GlobalSearchFTSReferenceColumn {
        String BODY = "gloab_search_body";
        String TYPE = "global_search_type";
        String SECTION = "global_search_section";
        String ITEM_ID = "global_search_item_id";
        String USER_ID = "global_search_user_id";
    }
}
