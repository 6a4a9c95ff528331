/*
 * Deletes or inserts one item rating through the content resolver on a background thread. It then
 * notifies the rated item's ratings URI so observers reload.
 */
package me.welretor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.model.ItemRating;

public class UpdateRatingTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private ItemRating mItemRating;
    private final boolean mIsDelete;

    public UpdateRatingTask(Context context, ItemRating itemRating, boolean isDelete) {
        mIsDelete = isDelete;
        // Keeps the application context so a long-running task does not hold an Activity; the
        // context argument must not be null.
        mContext = context.getApplicationContext();
        mItemRating = itemRating;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Skips all work if getApplicationContext returned null.
        if(mContext != null) {
            if(mIsDelete) {
                // A delete needs only the rating id, but the notification below also needs
                // getItem() to be non-null.
                String ratingId = mItemRating.getId();
                String[] ids = new String[]{ratingId};
                mContext.getContentResolver().delete(ItemRatingsTable.CONTENT_URI, "rating_id = ?", ids);
                mContext.getContentResolver().notifyChange(ItemRatingsTable.buildRatingsForItemUri(mItemRating.getItem().getId()), null);
            } else {
                // An insert, not an upsert; any conflict handling is left to the provider. Both
                // branches notify the item's ratings URI.
                mContext.getContentResolver().insert(ItemRatingsTable.CONTENT_URI, mItemRating.getContentValues());
                mContext.getContentResolver().notifyChange(ItemRatingsTable.buildRatingsForItemUri(mItemRating.getItem().getId()), null);
            }
        }

        return null;
    }
}
