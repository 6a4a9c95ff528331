/*
 * Shows a list of recommended users, each row with name, optional company, avatar and a follow
 * toggle. Rows are built from a private copy of the given users. Tapping the row or avatar records
 * a profile metric and opens that user's profile. The toggle flips its icon from the cached follow
 * status, queues a follower job and records a follow metric. Both metrics look up the user's
 * algorithm id in a copied map and attach the fragment's impression id when present.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class FollowRecommendationListAdapter extends ArrayAdapter<User> {
    /**
     * Sentinel meaning the user has no entry in the metrics map; it keeps AlgorithmId out of the
     * metric.
     */
    private static final int UNKNOWN_ALGORITHM_ID = -1;

    private Context mContext;
    protected ArrayList<User> mUsers;
    @Inject
    ApiJobManager mApiJobManager;

    private Drawable mFollowing;
    private Drawable mFollow;
    /**
     * User id to algorithm id, filled from the constructor's map and read by both tracking
     * methods.
     */
    protected Map<String, Integer> mMetricsTrackerMap = new HashMap<>();
    private String mFragmentUUID;

    public FollowRecommendationListAdapter(Context context, List<User> usersList, Map<String, Integer> metricsMap, String fragmentUUID) {
        // Resource id 0 is passed because getView inflates its own layout; the count and the rows
        // come from mUsers, not the superclass's storage.
        super(context, 0);
        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context;
        // Copying the list means later changes to the caller's list do not change the rows or the
        // count.
        mUsers = new ArrayList(usersList);
        mMetricsTrackerMap.putAll(metricsMap);
        mFragmentUUID = fragmentUUID;
        int color = UIUtils.getPrimaryColor(mContext);
        // Both icons are built once here with the primary color and shared by every row, which
        // only swaps between them.
        mFollow = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_follow, mContext, color);
        mFollowing = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_following, mContext, color);
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        // A recycled row is reused as is, so every field below is set again to drop what the
        // previous user left in it.
        if (listItemView == null)
            listItemView = LayoutInflater.from(mContext).inflate(R.layout.user_list_item, null, false);

        final User user = mUsers.get(position);
        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = mUsers.get(position).getUserId();
                trackUserProfileAction(userId);
                Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getContext());
                mContext.startActivity(intent);
                FollowRecommendationFragment.clearFollowRecommendationFragment();
            }
        });

        TextView nameTV = (TextView) listItemView.findViewById(R.id.user_list_item_text);
        if (nameTV != null) nameTV.setText(user.getName());

        String company = user.getCompany();
        TextView companyTV = (TextView) listItemView.findViewById(R.id.user_list_item_description);
        if (companyTV != null) {
            // VISIBLE is set again because a recycled row may have hidden this field for a user
            // with no company; GONE collapses the field when the company is blank or whitespace.
            if (StringUtils.isNotBlank(company)) {
                companyTV.setVisibility(View.VISIBLE);
                companyTV.setText(company);
            } else {
                companyTV.setVisibility(View.GONE);
            }
        }

        CircularPersonView civ = (CircularPersonView) listItemView.findViewById(R.id.user_list_item_profile_image);
        civ.setGenericData(user.getImageUrl(), user.getName());
        civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = mUsers.get(position).getUserId();
                trackUserProfileAction(userId);
                Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getContext());
                mContext.startActivity(intent);
                FollowRecommendationFragment.clearFollowRecommendationFragment();
            }
        });

        ImageButton connectButton = (ImageButton) listItemView.findViewById(R.id.user_list_item_follow_button);
        // The button starts in the state given by the cached follow status.
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setImageDrawable(UserContextCacheImpl.getInstance().isFollowing(user.getUserId()) ? mFollowing : mFollow);
        connectButton.setOnClickListener(new ConnectionButtonClickListener(user, listItemView));
        return listItemView;
    }

    /**
     * Sets the icon to the opposite of the given status: true (currently following) shows the
     * follow icon, false shows the following icon. Only the icon changes, not the cache.
     */
    private void connectUserAction(View listItemView, boolean isFollowing) {
        if (isFollowing) {
            showFollow(listItemView);
        } else {
            showFollowing(listItemView);
        }
    }

    private void showFollowing(View listItemView) {
        if (listItemView != null) {
            ImageButton connectButton = (ImageButton) listItemView.findViewById(R.id.user_list_item_follow_button);
            connectButton.setVisibility(View.VISIBLE);
            connectButton.setImageDrawable(mFollowing);
        }
    }

    private void showFollow(View listItemView) {
        if (listItemView != null) {
            ImageButton connectButton = (ImageButton) listItemView.findViewById(R.id.user_list_item_follow_button);
            connectButton.setVisibility(View.VISIBLE);
            connectButton.setImageDrawable(mFollow);
        }
    }

    /**
     * Handles one row's follow toggle, keeping the user and row view that were current when
     * getView built it.
     */
    class ConnectionButtonClickListener implements View.OnClickListener {
        private View listItemView;
        private User user;

        public ConnectionButtonClickListener(User user, View listItemView) {
            this.user = user;
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View view) {
            // The status is read before anything changes, so the icon swap and the metric both
            // describe the state being left: if the cache says following, the icon becomes follow
            // and ToggledTo is off.
            boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
            connectUserAction(listItemView, isFollowing);
            // The job gets only the user id; the cache is not touched here, so the next click
            // reads whatever the cache holds by then.
            mApiJobManager.addJobInBackground(new FollowerJob(user.getUserId()));
            trackFollowUserAction(user.getUserId(), isFollowing);

        }
    }

    private void trackFollowUserAction(String userId, boolean isFollowing) {
        int algoId = UNKNOWN_ALGORITHM_ID;

        // Example: with the map {"42" -> 7}, user "42" gets AlgorithmId 7, while user "99" keeps
        // -1 and the key is left out.
        if (!mMetricsTrackerMap.isEmpty() && mMetricsTrackerMap.containsKey(userId)) {
            algoId = mMetricsTrackerMap.get(userId);
        }
        MetricBuilder builder = MetricBuilder.create();
        builder.setMetricType("action");
        builder.setIdentifier("followButton");
        builder.addMetadata("UserId", userId);
        // ToggledTo names the new state, the inverse of the status passed in.
        builder.addMetadata("ToggledTo", isFollowing ? "off" : "on");
        builder.addMetadata("View", "list");
        // The impression id is sent only when non-blank, so a null or whitespace fragment id
        // leaves the key out.
        if (StringUtils.isNotBlank(mFragmentUUID))
            builder.addMetadata("ImpressionId", mFragmentUUID);
        if (algoId != UNKNOWN_ALGORITHM_ID)
            builder.addMetadata("AlgorithmId", algoId);
        builder.track();
    }

    /**
     * Same lookup and optional keys as the follow metric, but with the profileButton identifier
     * and no ToggledTo.
     */
    private void trackUserProfileAction(String userId) {
        int algoId = UNKNOWN_ALGORITHM_ID;
        if (!mMetricsTrackerMap.isEmpty() && mMetricsTrackerMap.containsKey(userId)) {
            algoId = mMetricsTrackerMap.get(userId);
        }
        MetricBuilder builder = MetricBuilder.create();
        builder.setMetricType("action");
        builder.setIdentifier("profileButton");
        builder.addMetadata("UserId", userId);
        builder.addMetadata("View", "list");
        if (StringUtils.isNotBlank(mFragmentUUID))
            builder.addMetadata("ImpressionId", mFragmentUUID);
        if (algoId != UNKNOWN_ALGORITHM_ID)
            builder.addMetadata("AlgorithmId", algoId);
        builder.track();
    }

}
