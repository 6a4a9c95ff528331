/*
 * A profile tab listing one user's activities. A cursor loader queries activities whose grouping
 * id is the user id from the arguments, sorted by creation. onLoadFinished gathers the rows into
 * groups by activity group id, keeping the order in which each group first appears. It then
 * rebuilds the container with one view per group, choosing the view type from the group's first
 * activity. The pager reaches the scroll view through StickyFragmentHelper. Because the listener
 * can arrive before or after the view exists, both onCreateView and setFragmentScrollListener
 * attach it.
 */
package me.welretor.ui.user.profilev2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.cards.RatingsCardActivityInfoView;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.cards.SurveysToCompleteCardActivityInfoView;
import me.welretor.ui.cards.UpcomingSessionCardActivityInfoView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;
import me.welretor.views.activityfeed.PromotedPostInfoView;
import me.welretor.views.activityfeed.TargetedOfferActivityInfoView;

/**
 * Activity tab of the profile pager: the user's own activities, newest first, one entry per
 * activity group, drawn as in the activity feed. The entries sit in the tab's scroll view, which
 * moves the profile header, so they are laid out in full rather than in a list.
 */
public class ProfileV2ActivityFeedFragment extends BaseFragment implements StickyFragmentHelper, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies the feed loader within this fragment's LoaderManager.
     */
    private static final int PROFILE_FEED_LOADER_ID = 161;

    /**
     * One parser shared by every ActivityFeedItem built from the cursor.
     */
    private final Gson mGson = Utils.createGsonParser();

    private ObservableScrollView mObservableScrollView;
    private LinearLayout mFeedContainer;
    private TextView mEmptyView;
    private StickyScrollListener mScrollListener;

    /**
     * The user id is stored under "ARGS", where onCreateLoader reads it.
     */
    public static ProfileV2ActivityFeedFragment newInstance(String userId) {
        ProfileV2ActivityFeedFragment fragment = new ProfileV2ActivityFeedFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2_activity_feed, container, false);
        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.profile_v2_activity_feed_scrollview);
        mFeedContainer = (LinearLayout) view.findViewById(R.id.profile_activity_feed_container);
        mEmptyView = (TextView) view.findViewById(R.id.profile_activity_feed_empty);
        // The listener may still be null here; setFragmentScrollListener attaches it later.
        mObservableScrollView.setScrollListener(mScrollListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().restartLoader(PROFILE_FEED_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setFragmentScrollListener, if called after the view is gone, attaches
        // nothing.
        mObservableScrollView = null;
    }

    @Override
    public String getViewTrackerConstant() {
        return "profile";
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
        // The scroll view is null before onCreateView and after onDestroyView; in the first case
        // onCreateView attaches the stored listener.
        if (getScrollView() != null) {
            getScrollView().setScrollListener(mScrollListener);
        }
    }

    @Override
    public ObservableScrollView getScrollView() {
        return mObservableScrollView;
    }

    @Override
    public void trackStickyTabFragment(String userId) {
        // Two metrics are sent: one action for opening the tab and one view for the activity tab,
        // both tagged with the user id.
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("profileActivityButton")
                .addMetadata("UserId", userId)
                .addMetadata("View", "profile").track();
        MetricBuilder.create().setMetricType("view")
                .addMetadata("UserId", userId)
                .setIdentifier("activity")
                .track();
    }

    /**
     * The user's activities are the ones grouped under the user's id; deleting one of the user's
     * posts announces a change on this URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is passed, because the URI already picks the user's activities;
        // ActivityTable.DEFAULT_SORT_CREATED sets the order.
        return new CursorLoader(getActivity(), ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(getArguments().getString("ARGS")),
                UtilCursor.IActivityQuery.PROJECTION, null, null, ActivityTable.DEFAULT_SORT_CREATED);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor is not touched if the fragment is detached or no cursor came back.
        if (!isAdded() || cursor == null) {
            return;
        }
        // Rows come newest first; a group takes the place of its newest activity.
        Map<String, List<ActivityFeedItem>> groups = new LinkedHashMap<>();
        // Rewinds the cursor, because a loader can hand over the same cursor again after an
        // earlier pass left it at the end.
        cursor.moveToPosition(-1);
        // For example, rows a in g1, b in g2 and c in g1 give g1 holding [a, c] and g2 holding
        // [b]. Two views are added, g1 first, since LinkedHashMap keeps insertion order.
        while (cursor.moveToNext()) {
            ActivityFeedItem item = new ActivityFeedItem(cursor, mGson);
            List<ActivityFeedItem> group = groups.get(item.getActivityGroupId());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(item.getActivityGroupId(), group);
            }
            group.add(item);
        }
        // Old entries are removed first, so a reload replaces the list rather than appending to
        // it.
        mFeedContainer.removeAllViews();
        for (Map.Entry<String, List<ActivityFeedItem>> group : groups.entrySet()) {
            ActivityFeedGroup feedGroup = new ActivityFeedGroup(group.getKey(), group.getValue());
            // The first of the group's activities decides which kind of view draws the whole
            // group.
            ActivityInfoView view = createView(feedGroup.getActivities().get(0));
            view.setInfo(feedGroup, getViewTrackerConstant());
            mFeedContainer.addView(view);
        }
        // The empty text shows only when the cursor had no rows.
        mEmptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The view for a group's kind of entry, told by its newest activity as in the activity feed.
     */
    private ActivityInfoView createView(ActivityFeedItem item) {
        // The checks run in order and the first match wins. For example, an item with targeted
        // offers and a call to action gets the targeted offer view.
        if (item.getTargetedOffers() != null && !item.getTargetedOffers().isEmpty()) {
            return new TargetedOfferActivityInfoView(getActivity(), null);
        }
        if (item.isTargetedAd() || (item.getCallToAction() != null && !item.getCallToAction().isEmpty())) {
            return new PromotedPostInfoView(getActivity(), null);
        }
        ActivityFeedItem.ActivityContext context = item.getActivityContext();
        // Context-based kinds are checked only when a context exists, in this order: ratings,
        // satisfaction, surveys, then favorite.
        if (context != null) {
            if (context.getRatingsToComplete() != null) {
                return new RatingsCardActivityInfoView(getActivity(), null);
            }
            if (context.getSatisfaction() != null) {
                return new SatisfactionCardActivityInfoView(getActivity(), null);
            }
            if (context.getSurveysToComplete() != null) {
                return new SurveysToCompleteCardActivityInfoView(getActivity(), null);
            }
            if (context.getFavorite() != null) {
                return new UpcomingSessionCardActivityInfoView(getActivity(), null);
            }
        }
        // equals is called on the literal, so an item with a null type falls through to the next
        // check.
        if ("follow".equals(item.getType())) {
            return new FollowingActivityInfoView(getActivity(), null);
        }
        if ("favorite".equals(item.getType())) {
            return new FavoriteActivityInfoView(getActivity(), null);
        }
        // Any item matched by none of the checks is drawn as a check-in.
        return new CheckinInfoView(getActivity(), null);
    }
}
