/*
 * Deletes one activity row and one activity-group row through the content resolver on a background
 * thread. It then notifies the current user's activities-by-grouping URI so observers re-query.
 */
package me.welretor.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;

public class DeleteActivityFeedItemAndGroupTask extends AsyncTask<Void, Void, Void> {

    private String mActivityId;
    private String mActivityGroupId;

    public DeleteActivityFeedItemAndGroupTask(String activityId, String activityGroupId) {
        mActivityId = activityId;
        mActivityGroupId = activityGroupId;
    }

    @Override
    protected Void doInBackground(Void... params) {


        // Uses the application instance, so the task holds no reference to an Activity.
        final Context context = WelreTorApplication.getInstance();

        context.getContentResolver().delete(ActivityTable.CONTENT_URI, "activity_id = ?", new String[]{mActivityId});

        context.getContentResolver().delete(ActivityGroupTable.CONTENT_URI, "activity_group_id = ?", new String[]{mActivityGroupId});

        // Notifying after both deletes means observers re-query once, with both rows already gone.
        // The URI is keyed by the user id from StateManager.
        context.getContentResolver().notifyChange(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(StateManager.getUserId(context)), null);

        return null;
    }
}
