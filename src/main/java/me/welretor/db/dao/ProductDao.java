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
import me.welretor.db.spec.Product;

/**
 * Stored exhibitor products. Each row keeps the product as JSON, keyed by the product id and by
 * the exhibitor's item id.
 */
public class ProductDao {

    public static final String TABLE_NAME = "product";

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public ProductDao() {
        // mDDSquidDatabase is null until this injection runs.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    /**
     * Stores the product for the exhibitor with the given item id; a product already stored under
     * its id is replaced.
     */
    public void insertProduct(String itemId, Product product) {
        ContentValues values = new ContentValues();
        values.put(ProductColumns.PRODUCT_ID, product.getProductID());
        values.put(ProductColumns.ITEM_ID, itemId);
        // The whole product is kept as JSON; its id is also copied into its own column so the
        // unique constraint can apply.
        values.put(ProductColumns.DATA, new Gson().toJson(product));
        // Replacing deletes the old row, so a product stored again gets a new _id, moves to the
        // end of the order and takes the new item id.
        mDDSquidDatabase.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The products of the exhibitor with the given item id, in the order they were stored.
     */
    public List<Product> getProductsForExhibitor(String itemId) {
        List<Product> products = new ArrayList<>();
        Gson gson = new Gson();
        // Ordering by _id gives storage order; no matching row gives an empty list.
        Cursor cursor = mDDSquidDatabase.getReadableDatabase().query(TABLE_NAME, new String[]{ProductColumns.DATA},
                ProductColumns.ITEM_ID + " = ?", new String[]{itemId}, null, null, BaseColumns._ID);
        // finally closes the cursor even when a row fails to parse.
        try {
            while (cursor.moveToNext()) {
                products.add(gson.fromJson(cursor.getString(0), Product.class));
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    public interface ProductColumns {
        String PRODUCT_ID = "product_id";
        String ITEM_ID = "item_id";
        String DATA = "data";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProductColumns.PRODUCT_ID + " TEXT NOT NULL, "
                + ProductColumns.ITEM_ID + " TEXT, "
                + ProductColumns.DATA + " TEXT, "
                + "UNIQUE (" + ProductColumns.PRODUCT_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
