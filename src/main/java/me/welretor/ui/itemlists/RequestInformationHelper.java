package me.welretor.ui.itemlists;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.ItemTable;

/**
 * Keeps on the stored item whether the user asked its exhibitor for more information, so the
 * item's screens show the request state after a reload.
 */
public class RequestInformationHelper {

    /**
     * The items column the exhibitor screens read the request state from.
     */
    private static final String INFORMATION_REQUESTED = "information_requested";

    private RequestInformationHelper() {
    }

    /**
     * Writes the state off the main thread; observers of the item are told by the provider.
     */
    public static void updateItem(Context context, final String itemId, boolean informationRequested) {
        // The application context keeps the background task from holding the calling activity.
        final Context appContext = context.getApplicationContext();
        final ContentValues values = new ContentValues();
        // Stored as 1 or 0.
        values.put(INFORMATION_REQUESTED, informationRequested ? 1 : 0);
        // The update's row count is not checked and nothing reports back to the caller.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                appContext.getContentResolver().update(ItemTable.buildItemUri(itemId), values, null, null);
            }
        });
    }
}
