package me.welretor.views.activityfeed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Writes an activity's text and comments, as changed on screen, back into its stored row, so the
 * feed shows them without waiting for the next sync.
 */
public class UpdateActivityFeedItemTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final ActivityFeedItem mActivityFeedItem;

    public UpdateActivityFeedItemTask(Context context, ActivityFeedItem activityFeedItem) {
        // Keeps the application context, so a task still running after its screen closes holds no
        // activity.
        mContext = context.getApplicationContext();
        mActivityFeedItem = activityFeedItem;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentValues values = new ContentValues();
        values.put(ActivityTable.ActivityColumns.NOTES, mActivityFeedItem.getNotes());
        // Comments are stored as JSON from the app's Gson parser, so whatever reads the column
        // must parse the same format.
        values.put(ActivityTable.ActivityColumns.COMMENTS, Utils.createGsonParser().toJson(mActivityFeedItem.getComments()));
        // Matches on the activity id. If no stored row has it, nothing is written and no error
        // follows.
        mContext.getContentResolver().update(ActivityTable.CONTENT_URI, values,
                ActivityTable.ActivityColumns.ACTIVITY_ID + " = ?", new String[]{mActivityFeedItem.getActivityId()});
        return null;
    }
}
