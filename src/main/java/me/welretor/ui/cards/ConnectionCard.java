/*
 * Fills a people card with a user's followers or followed users and reports metrics for it. setup
 * must run before the card is shown. It stores the type and user id that the metric helpers and
 * the footer listener read later, sets the title from the type and the subtitle as a people count,
 * and hands the list to the inherited setData. Any type other than 1 is treated as following, both
 * in the title and in the metrics.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.phone.ConnectionsFragmentActivity;

/**
 * Profile card of the people a user follows (type 0) or of the user's followers (type 1); the
 * footer opens the full connections list.
 */
public class ConnectionCard extends PeopleCard {

    public static final int TYPE_FOLLOWING = 0;
    public static final int TYPE_FOLLOWERS = 1;

    private int mType;
    private String mUserId;

    public ConnectionCard(Context context) {
        this(context, null);
    }

    public ConnectionCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(List<User> users, String viewTrackerConstant, int type, String userId) {
        mType = type;
        mUserId = userId;
        setTitleMessage(getResources().getString(type == TYPE_FOLLOWERS ? R.string.followers : R.string.following));
        // The count is the size of the whole list given, e.g. three users pick the plural form for
        // 3 and fill it with 3.
        mSubtitleMessage = getResources().getQuantityString(R.plurals.people, users.size(), users.size());
        setData(users, viewTrackerConstant, true);
    }

    @Override
    public void trackUserRowAction(@NonNull User user, int pos) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profileButton")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("Type", getConnectionType())
                .addMetadata("UserId", user.getUserId())
                .addMetadata("Index", pos)
                .track();
    }

    @Override
    public void trackCardImpression() {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("connectionsCard")
                .addMetadata("Type", getConnectionType())
                .addMetadata("Users", generateTrackedUsers())
                .track();
    }

    @Override
    public OnClickListener createViewAllOnClickListener(List<User> data) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the connections screen for the user id stored by setup, so setup must have
                // run before the footer is tapped.
                mContext.startActivity(ConnectionsFragmentActivity.createConnectionsActivityIntent(mUserId, mContext));
            }
        };
    }

    private String getConnectionType() {
        // Metric label: "followers" only for TYPE_FOLLOWERS, and "following" for every other type
        // value.
        return mType == TYPE_FOLLOWERS ? "followers" : "following";
    }
}
