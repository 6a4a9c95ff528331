/*
 * Maps one activity-feed check-in and its comments onto list rows. Position 0 is the check-in, and
 * every later position p is comment p-1. The two view types let the list recycle check-in and
 * comment rows separately, so each getView branch only gets back a view of its own kind.
 */
package me.welretor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.CircularPersonView;
import me.welretor.views.activityfeed.CheckinInfoView;

/**
 * A check-in followed by its comments. The first row is the check-in itself and cannot be tapped;
 * getItem gives the comment of every other row.
 */
public class CheckinDetailsAdapter extends BaseAdapter {

    /**
     * These are the values getItemViewType returns, and they must stay within
     * 0..getViewTypeCount()-1. Adding a third row type means raising that count as well.
     */
    private static final int TYPE_CHECKIN = 0;
    private static final int TYPE_COMMENT = 1;

    private final Context mContext;
    private final ActivityFeedItem mActivityFeedItem;
    private final String mViewTrackerConstant;
    private final List<CheckinComment> mComments;

    public CheckinDetailsAdapter(Context context, ActivityFeedItem activityFeedItem, String viewTrackerConstant) {
        mContext = context;
        mActivityFeedItem = activityFeedItem;
        mViewTrackerConstant = viewTrackerConstant;
        // A missing comment list is replaced with an empty one. getCount is then at least 1, so
        // the check-in row is always shown.
        mComments = activityFeedItem.getComments() != null ? activityFeedItem.getComments() : new ArrayList<CheckinComment>();
    }

    @Override
    public int getCount() {
        // There is one row per comment plus the check-in row. For example, 3 comments give 4 rows,
        // at positions 0 to 3.
        return mComments.size() + 1;
    }

    /**
     * Null for the check-in row.
     */
    @Override
    public CheckinComment getItem(int position) {
        return position == 0 ? null : mComments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to a comment only while the comment
        // list does not change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CHECKIN : TYPE_COMMENT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 is disabled, so the list does not deliver taps on the check-in as item clicks.
        return position > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The recycled view is cast without a check. This works because getItemViewType gives
            // row 0 its own type, so only a CheckinInfoView comes back here.
            CheckinInfoView checkinView = convertView != null ? (CheckinInfoView) convertView : new CheckinInfoView(mContext);
            // CheckinInfoView takes a group, so the single item is wrapped in a one-element group
            // under the item's own group id.
            checkinView.setInfo(new ActivityFeedGroup(mActivityFeedItem.getActivityGroupId(), Collections.singletonList(mActivityFeedItem)), true, mViewTrackerConstant);
            return checkinView;
        }
        // A comment row is inflated from checkin_comment_item only when no recycled comment row is
        // available.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.checkin_comment_item, parent, false);
        CheckinComment comment = getItem(position);
        ((CircularPersonView) view.findViewById(R.id.checkin_comment_user_image))
                .setUserData(comment.getUser(), CircularPersonView.TYPE_ATTENDEE, mViewTrackerConstant);
        ((TextView) view.findViewById(R.id.checkin_comment_user_name)).setText(comment.getUser().getName());
        ((TextView) view.findViewById(R.id.checkin_comment_text)).setText(comment.getComments());
        return view;
    }
}
