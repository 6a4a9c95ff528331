/*
 * Builds the activity feed in three steps: it loads activity rows through a CursorLoader, folds
 * them into groups by activity group id, and gives the groups to a list adapter. onActivityCreated
 * starts the loader, and onLoadFinished groups the rows and hands them to FeedAdapter.
 * getEntryType picks one of nine row types from each group's first activity, so the adapter
 * creates the matching view. While resumed, the fragment listens to the user context cache and
 * asks the adapter to redraw on each update; the adapter exists only once onCreateView has run.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.cards.RatingsCardActivityInfoView;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.cards.SurveysToCompleteCardActivityInfoView;
import me.welretor.ui.cards.UpcomingSessionCardActivityInfoView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.activityfeed.ActivityInfoView;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;
import me.welretor.views.activityfeed.PromotedPostInfoView;
import me.welretor.views.activityfeed.TargetedOfferActivityInfoView;

/**
 * The activity feed: the activities under the content URI in "ARGS", newest first, one entry per
 * activity group, each drawn by the view for its kind of activity.
 */
public class ActivityFeedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener {

    /**
     * Identifies the fragment's only loader with its LoaderManager; the callbacks never check the
     * id.
     */
    private static final int FEED_LOADER_ID = 160;

    /**
     * The kinds of entry, in the order of FeedAdapter's view types.
     */
    private static final int TYPE_CHECKIN = 0;
    private static final int TYPE_FAVORITE = 1;
    private static final int TYPE_FOLLOWING = 2;
    private static final int TYPE_PROMOTED_POST = 3;
    private static final int TYPE_TARGETED_OFFER = 4;
    private static final int TYPE_RATINGS = 5;
    private static final int TYPE_SATISFACTION = 6;
    private static final int TYPE_SURVEYS = 7;
    private static final int TYPE_UPCOMING_SESSION = 8;
    /**
     * Returned by getViewTypeCount; ListView requires every view type to lie between 0 and this
     * count minus 1, so a new type needs a value below this and this raised by one.
     */
    private static final int TYPE_COUNT = 9;

    private final Gson mGson = Utils.createGsonParser();
    private FeedAdapter mAdapter;

    public static ActivityFeedFragment createInstance() {
        ActivityFeedFragment fragment = new ActivityFeedFragment();
        Bundle args = new Bundle();
        // The content URI travels as a string; onCreateLoader parses it back, so the feed reads
        // whatever URI sits under this key.
        args.putString("ARGS", ActivityGroupTable.CONTENT_URI.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_feed_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.activity_feed_list);
        listView.setEmptyView(view.findViewById(R.id.activity_feed_empty));
        mAdapter = new FeedAdapter(getActivity());
        listView.setAdapter(mAdapter);
        // getArguments is assumed non-null here; createInstance always sets it but adds no TITLE,
        // so the toolbar title is then left as it is.
        String title = getArguments().getString("TITLE");
        if (title != null) {
            setFlockActionBarTitle(title);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier loader under this id, so each activity creation runs
        // a fresh query instead of reusing a held cursor.
        getLoaderManager().restartLoader(FEED_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on resume and removed on pause as a pair, so cache updates reach only a resumed
        // fragment.
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "activities";
    }

    /**
     * Likes, bookmarks and follows are drawn from the user's cache, so entries are drawn again
     * when it changes.
     */
    @Override
    public void userContextCacheUpdated() {
        // Guards a cache update that arrives before onCreateView has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The newest-first order matters: the grouping in onLoadFinished relies on it to put each
        // group's newest activity first.
        return new CursorLoader(getActivity(), Uri.parse(getArguments().getString("ARGS")),
                UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A result that arrives after the fragment has left its activity, or a null cursor, is
        // dropped.
        if (!isAdded() || cursor == null) {
            return;
        }
        // Rows come newest first; a group takes the place of its newest activity.
        Map<String, List<ActivityFeedItem>> groups = new LinkedHashMap<>();
        // The loader may hand over a cursor that was already read, so the position is reset before
        // the first moveToNext.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ActivityFeedItem item = new ActivityFeedItem(cursor, mGson);
            // Example: rows A(g1), B(g2), C(g1) give g1=[A, C] and g2=[B]; LinkedHashMap keeps
            // insertion order, so the feed shows g1 and then g2.
            List<ActivityFeedItem> group = groups.get(item.getActivityGroupId());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(item.getActivityGroupId(), group);
            }
            group.add(item);
        }
        List<ActivityFeedGroup> feed = new ArrayList<>();
        for (Map.Entry<String, List<ActivityFeedItem>> group : groups.entrySet()) {
            feed.add(new ActivityFeedGroup(group.getKey(), group.getValue()));
        }
        ((TextView) getView().findViewById(R.id.activity_feed_empty)).setText(R.string.nothing_here_);
        mAdapter.setGroups(feed);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The kind of entry, from what the group's newest activity carries.
     */
    private static int getEntryType(ActivityFeedItem item) {
        if (item.getTargetedOffers() != null && !item.getTargetedOffers().isEmpty()) {
            return TYPE_TARGETED_OFFER;
        }
        if (item.isTargetedAd() || (item.getCallToAction() != null && !item.getCallToAction().isEmpty())) {
            return TYPE_PROMOTED_POST;
        }
        ActivityFeedItem.ActivityContext context = item.getActivityContext();
        if (context != null) {
            if (context.getRatingsToComplete() != null) {
                return TYPE_RATINGS;
            }
            if (context.getSatisfaction() != null) {
                return TYPE_SATISFACTION;
            }
            if (context.getSurveysToComplete() != null) {
                return TYPE_SURVEYS;
            }
            if (context.getFavorite() != null) {
                return TYPE_UPCOMING_SESSION;
            }
        }
        if ("follow".equals(item.getType())) {
            return TYPE_FOLLOWING;
        }
        if ("favorite".equals(item.getType())) {
            return TYPE_FAVORITE;
        }
        return TYPE_CHECKIN;
    }

    private class FeedAdapter extends BaseAdapter {

        private final Context mContext;
        private List<ActivityFeedGroup> mGroups = new ArrayList<>();

        FeedAdapter(Context context) {
            mContext = context;
        }

        void setGroups(List<ActivityFeedGroup> groups) {
            mGroups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public ActivityFeedGroup getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id names a slot, not a group, and changes when a
            // reload shifts the groups.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Each group holds at least one item, because a group is created only while adding
            // one, so index 0 exists and is the group's newest activity.
            return getEntryType(getItem(position).getActivities().get(0));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes back only a view made for the same view type, so the cast and reuse
            // keep the right kind; setInfo rebinds it to this group.
            ActivityInfoView view = convertView != null ? (ActivityInfoView) convertView : createView(getItemViewType(position));
            view.setInfo(getItem(position), getViewTrackerConstant());
            return view;
        }

        private ActivityInfoView createView(int type) {
            switch (type) {
                case TYPE_FAVORITE:
                    return new FavoriteActivityInfoView(mContext, null);
                case TYPE_FOLLOWING:
                    return new FollowingActivityInfoView(mContext, null);
                case TYPE_PROMOTED_POST:
                    return new PromotedPostInfoView(mContext, null);
                case TYPE_TARGETED_OFFER:
                    return new TargetedOfferActivityInfoView(mContext, null);
                case TYPE_RATINGS:
                    return new RatingsCardActivityInfoView(mContext, null);
                case TYPE_SATISFACTION:
                    return new SatisfactionCardActivityInfoView(mContext, null);
                case TYPE_SURVEYS:
                    return new SurveysToCompleteCardActivityInfoView(mContext, null);
                case TYPE_UPCOMING_SESSION:
                    return new UpcomingSessionCardActivityInfoView(mContext, null);
                // Covers TYPE_CHECKIN and any value without a case.
                default:
                    return new CheckinInfoView(mContext, null);
            }
        }
    }
}
