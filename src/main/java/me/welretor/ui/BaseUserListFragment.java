/*
 * Base for lists of users where each row shows name, company, profile image and a follow toggle.
 * Rows are bound from cursor rows through User.createUserFromCursor; the toggle icon reflects the
 * shared UserContextCache, and tapping it flips the icon at once, queues a FollowerJob on the
 * injected job manager and records a metric. Tapping a row opens that user's profile, but only
 * when logged in. Subclasses choose the person view type used for the profile image.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.channels.FollowRecommendationFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

@SuppressLint("NewApi")
public abstract class BaseUserListFragment extends AbstractListView implements
        UtilCursor.IUserDetailsQuery {
	
	/**
	 * Set by the Dagger members injector called from onCreate; row click listeners use it to queue
	 * follow jobs.
	 */
	@Inject
	ApiJobManager mApiJobManager;
	
    private Drawable mFollow;
    private Drawable mFollowing;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Captured first because the icon tinting and later row binding read it.
        mContext = getActivity();
        // Injection happens before super.onCreate, so the job manager field is already set for
        // anything the base setup triggers.
        WelreTorApplication.getInstance().appComponent().inject(this);
        
        super.onCreate(savedInstanceState);
        int primaryColor = UIUtils.getPrimaryColor(mContext);

        // Both icons are tinted once with the primary color and reused for every row.
        this.mFollow = UIUtils.colorImageDrawablesAndMutate(
                R.drawable.ic_follow, mContext, primaryColor);
        this.mFollowing = UIUtils.colorImageDrawablesAndMutate(
                R.drawable.ic_following, mContext, primaryColor);

        setSearchEnabled(true);
    }

    @Override
    protected int getGroupColumn() {
        // The cursor column index the base list groups rows by.
        return 7;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getAbsListView().setFastScrollEnabled(true);
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view,
            int position, long id) {
        // Row taps while logged out do nothing.
        if (StateManager.isLoggedIn(mContext)) {
            startUserOnClickActivity(listView, view, position, id);
        }

    }

    @Override
    protected void triggerDataSync() {
    }

    @CircularPersonView.userType
    public abstract int getCircularPersonViewType();

    @Override
    protected void getIntentArgs() {
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected int getLoaderIdentifier() {

        // Loader id used by the base list for this fragment's cursor.
        return 0;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        TextView descTextView = (TextView) view
                .findViewById(R.id.user_list_item_description);

        User user = User.createUserFromCursor(cursor);

        String company = user.getCompany();

        if (descTextView != null) {
            // isNotBlank is false for null, empty or whitespace-only text, so such a company hides
            // the line instead of leaving an empty gap.
            if (StringUtils.isNotBlank(company)) {
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText(company);
            } else {
                descTextView.setVisibility(View.GONE);
            }
        }

        TextView nameView = (TextView) view
                .findViewById(R.id.user_list_item_text);

        if (nameView != null) {
            nameView.setText(user.getName());
        }

        CircularPersonView profileImageView = (CircularPersonView) view
                .findViewById(R.id.user_list_item_profile_image);

        profileImageView.setUserData(user, getCircularPersonViewType(),
                this.getViewTrackerConstant());

        final ImageButton followButton = (ImageButton) view
                .findViewById(R.id.user_list_item_follow_button);

        // The signed-in user's own row has no follow button; the id check ignores case.
        if (!user.getId().equalsIgnoreCase(StateManager.getUserId(mContext))) {

            followButton.setVisibility(View.VISIBLE);

            if (UserContextCacheImpl.getInstance().isFollowing(user.getUserId())) {
                this.showUnFollow(view);
            } else {
                this.showFollow(view);
            }
        } else {
            followButton.setVisibility(View.GONE);
        }

        // Rows are recycled, so a new listener is set on every bind to capture this row's user and
        // view.
        followButton.setOnClickListener(new ConnectionButtonClickListner(user,
                view));

    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return this.getActivity().getLayoutInflater()
                .inflate(R.layout.user_list_item, parent, false);
    }

    /**
     * Show the follow icon for this row.
     */
    private void showFollow(View listItem) {
        // Skipped when the fragment is detached, since the drawables and row may no longer be
        // valid.
        if (listItem == null || !isAdded()) {
            return;
        }
        ImageButton imageButton = (ImageButton) listItem
                .findViewById(R.id.user_list_item_follow_button);
        imageButton.setVisibility(View.VISIBLE);
        listItem.findViewById(R.id.user_list_item_follow_button_progress)
                .setVisibility(View.GONE);

        imageButton.setImageDrawable(mFollow);

    }

    /**
     * Show the following icon for this row.
     */
    private void showUnFollow(View listItem) {
        if (listItem == null || !isAdded()) {
            return;
        }
        ImageButton imageButton = (ImageButton) listItem
                .findViewById(R.id.user_list_item_follow_button);
        imageButton.setVisibility(View.VISIBLE);
        listItem.findViewById(R.id.user_list_item_follow_button_progress)
                .setVisibility(View.GONE);

        imageButton.setImageDrawable(mFollowing);

    }

    private void startUserOnClickActivity(AbsListView listView, View view,
            int position, long id) {
        // Column 1 of the adapter's cursor at the clicked position is used as the user id.
        String userId = ((Cursor) getAbstractAdapter().getItem(position))
                .getString(1);

        trackUserProfileAction(userId);

        Intent intent = ProfileDisplayFragmentActivity
                .createProfileActivityIntent(userId, this.mContext);

        startActivity(intent);
    }

    private void connectUserAction(final User user, final View listItemView,
            boolean isConnected) {

        // isConnected is the state before the tap: if already following, the row goes back to the
        // follow icon; otherwise it shows the following icon and sets up a follow recommendation
        // for that user.
        if (isConnected) {
            showFollow(listItemView);
        } else {
            showUnFollow(listItemView);
            FollowRecommendationFragment.setupFollowRecommendationFragment(
                    user.getUserId(), this.getActivity());

        }

    }

    private void trackFollowUserAction(String userId, boolean isConnected) {
        // ToggledTo records the new state: a tap while following logs off, a tap while not
        // following logs on.
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("followButton")
                .addMetadata("UserId", userId)
                .addMetadata("ToggledTo", isConnected ? "off" : "on")
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    private void trackUserProfileAction(String userId) {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("profileButton")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("UserId", userId)
                .track();
    }

    class ConnectionButtonClickListner implements View.OnClickListener {

        private User user;
        private View listItemView;

        public ConnectionButtonClickListner(User user, View listItemView) {

            this.user = user;
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View v) {
            // Read before the job is queued, so it is the state the tap toggles away from.
            boolean isFollowing = UserContextCacheImpl.getInstance()
                    .isFollowing(this.user.getUserId());
            connectUserAction(this.user, this.listItemView, isFollowing);
            // The icon has already changed; the job queued in the background only gets the user
            // id.
            FollowerJob followerJob = new FollowerJob(user.getUserId());
            mApiJobManager.addJobInBackground(followerJob);
            trackFollowUserAction(user.getUserId(), isFollowing);
        }

    }
}
