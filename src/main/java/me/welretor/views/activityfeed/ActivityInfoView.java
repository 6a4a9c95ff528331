package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Base of the activity feed's entries. It holds the subclass's layout and draws a group from its
 * first, newest, activity; subclasses draw that activity in renderSingleItem or take over setInfo.
 */
public abstract class ActivityInfoView extends LinearLayout {

    /**
     * This context is kept for subclasses to inflate, load images and start activities with.
     */
    protected Context mContext;
    protected String mViewTrackerConstant;

    public ActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        // This calls the subclass's getLayoutResourceId from the constructor, before that
        // subclass's own fields are set. It must return a value that does not depend on them.
        inflate(context, getLayoutResourceId(), this);
    }

    /**
     * The expanded screen shows one group on its own; the group is drawn the same way.
     */
    public void setInfo(ActivityFeedGroup activityGroup, boolean isExpanded, String viewTrackerConstant) {
        // isExpanded is ignored here; subclasses may override this to use it.
        setInfo(activityGroup, viewTrackerConstant);
    }

    public void setInfo(ActivityFeedGroup activityGroup, String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        // Only the first activity is drawn; a null or empty list passes null.
        renderSingleItem(activities != null && !activities.isEmpty() ? activities.get(0) : null);
    }

    /**
     * Draws one activity; null when the group has none.
     */
    protected void renderSingleItem(ActivityFeedItem feedItem) {
    }

    /**
     * The layout inflated into this view when it is created.
     */
    protected abstract int getLayoutResourceId();
}
