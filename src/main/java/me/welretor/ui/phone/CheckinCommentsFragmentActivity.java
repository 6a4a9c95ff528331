package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * A post of the activity feed with its comments.
 */
public class CheckinCommentsFragmentActivity extends TabFragmentActivity {

    /**
     * The post is found by activityId; a known activityFeedItem is shown before it loads.
     *
     * @param goToComment open the screen ready to write a comment
     */
    public static Intent createIntent(Context context, String activityGroupId, String activityId,
                                      ActivityFeedItem activityFeedItem, boolean goToComment) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_GROUP_ID, activityGroupId);
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTIVITY_ID, activityId);
        // May be null. The post is then shown only once it has loaded by activityId.
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT, activityFeedItem);
        // When true, the screen opens ready to write a comment instead of showing the post first.
        intent.putExtra(CheckinCommentsFragment.INTENT_ARG_GO_TO_COMMENT, goToComment);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new CheckinCommentsFragment();
    }
}
