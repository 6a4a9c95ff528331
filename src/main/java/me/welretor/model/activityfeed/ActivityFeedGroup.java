package me.welretor.model.activityfeed;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activities of the feed shown as one entry, such as several check-ins by the same user. Handed to
 * the expanded view in its arguments, so it stays Serializable.
 */
public class ActivityFeedGroup implements Serializable {

    private String activityGroupId;
    private List<ActivityFeedItem> activities;

    public ActivityFeedGroup(String activityGroupId, List<ActivityFeedItem> activities) {
        this.activityGroupId = activityGroupId;
        this.activities = activities;
    }

    public String getActivityGroupId() {
        return activityGroupId;
    }

    public List<ActivityFeedItem> getActivities() {
        return activities;
    }

    /**
     * Replaces the activities with all of the cursor's rows, in cursor order; the cursor is left
     * after its last row.
     */
    public void initFeedItemList(Cursor cursor, Gson gson) {
        List<ActivityFeedItem> items = new ArrayList<>();
        // Rewinds to before the first row, so every row is read even if the cursor was already
        // moved. An empty cursor gives an empty list, never null.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            items.add(new ActivityFeedItem(cursor, gson));
        }
        // Replaces rather than appends, so activities from any earlier call or from the
        // constructor are dropped.
        this.activities = items;
    }
}
