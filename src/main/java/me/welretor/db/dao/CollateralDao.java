package me.welretor.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.Collateral;

/**
 * Stored exhibitor collateral. Each row keeps the collateral as JSON, keyed by the collateral id
 * and by the exhibitor's item id.
 */
public class CollateralDao {

    public static final String TABLE_NAME = "collateral";

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public CollateralDao() {
        // Injection runs inside the constructor, so the database field is set before any method
        // can be called. The application instance must already exist.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * Stores the collateral for the exhibitor with the given item id; the same collateral already
     * stored for that exhibitor is replaced.
     */
    public void insertCollateral(String itemId, Collateral collateral) {
        ContentValues values = new ContentValues();
        values.put(CollateralColumns.COLLATERAL_ID, collateral.getCollateralID());
        values.put(CollateralColumns.ITEM_ID, itemId);
        values.put(CollateralColumns.DATA, new Gson().toJson(collateral));
        // With the table's ON CONFLICT REPLACE, a repeated collateral id and item id pair deletes
        // the old row and inserts a new one with a higher _ID. Replaced collateral therefore moves
        // to the end of the exhibitor's list.
        mDDSquidDatabase.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The collateral of the exhibitor with the given item id, in the order it was stored.
     */
    public List<Collateral> getCollateralForExhibitor(String itemId) {
        List<Collateral> collateral = new ArrayList<>();
        Gson gson = new Gson();
        Cursor cursor = mDDSquidDatabase.getReadableDatabase().query(TABLE_NAME, new String[]{CollateralColumns.DATA},
                CollateralColumns.ITEM_ID + " = ?", new String[]{itemId}, null, null, BaseColumns._ID);
        try {
            while (cursor.moveToNext()) {
                collateral.add(gson.fromJson(cursor.getString(0), Collateral.class));
            }
        } finally {
            cursor.close();
        }
        return collateral;
    }

    public interface CollateralColumns {
        String COLLATERAL_ID = "collateral_id";
        String ITEM_ID = "item_id";
        String DATA = "data";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CollateralColumns.COLLATERAL_ID + " TEXT NOT NULL, "
                + CollateralColumns.ITEM_ID + " TEXT, "
                + CollateralColumns.DATA + " TEXT, "
                + "UNIQUE (" + CollateralColumns.COLLATERAL_ID + ", " + CollateralColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
