/*
 * Keeps the user's targeted offers in a table of their own, one row per offer id, with the whole
 * offer stored as Gson JSON text. The constructor has the application component inject the shared
 * database, so the field is set before any method uses it. insertOffer serializes the offer and
 * inserts it, and getTargetedOffers reads back only the JSON column in row-id order and
 * deserializes each row. createTable and dropTable are static, need no injected database and act
 * on the SQLiteDatabase passed in.
 */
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
import me.welretor.model.TargetedOffer;

/**
 * Stored targeted offers of the user. Each row keeps the offer as JSON, keyed by the offer id.
 */
public class TargetedOfferDAO {

    public static final String TABLE_NAME = "targeted_offer";

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public TargetedOfferDAO() {
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * Stores the offer; an offer already stored under its id is replaced.
     */
    public void insertOffer(TargetedOffer offer) {
        ContentValues values = new ContentValues();
        values.put(TargetedOfferColumns.OFFER_ID, offer.getOfferId());
        values.put(TargetedOfferColumns.DATA, new Gson().toJson(offer));
        // A plain insert is enough because of the UNIQUE ON CONFLICT REPLACE clause, which deletes
        // the earlier row with the same offer id and adds a new one. The new row gets a higher
        // autoincrement _id, so a re-stored offer moves to the end of the list.
        mDDSquidDatabase.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Every stored offer, in the order it was stored.
     */
    public List<TargetedOffer> getTargetedOffers() {
        List<TargetedOffer> offers = new ArrayList<>();
        Gson gson = new Gson();
        Cursor cursor = mDDSquidDatabase.getReadableDatabase().query(TABLE_NAME, new String[]{TargetedOfferColumns.DATA},
                null, null, null, null, BaseColumns._ID);
        try {
            while (cursor.moveToNext()) {
                offers.add(gson.fromJson(cursor.getString(0), TargetedOffer.class));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when Gson fails to parse a
            // row partway through.
            cursor.close();
        }
        return offers;
    }

    public interface TargetedOfferColumns {
        String OFFER_ID = "offer_id";
        String DATA = "data";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TargetedOfferColumns.OFFER_ID + " TEXT NOT NULL, "
                + TargetedOfferColumns.DATA + " TEXT, "
                + "UNIQUE (" + TargetedOfferColumns.OFFER_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
