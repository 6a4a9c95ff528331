/*
 * The profile screen for one user: a header view above a pager of tabs. onCreate parses the user's
 * URI from the arguments and takes its last path segment as the user id. ProfileLoader reads the
 * user, the people they follow, their followers and their interest groups in the background into a
 * ProfileV2ViewModel. The first result builds the pager adapter and tab strip, and later results
 * update that adapter. Each result also starts a badge request, whose answer is written into the
 * same view model and pushed to the adapter. Tabs report scrolling through onScrollChanged, which
 * shrinks the header. For other users, a menu item queues a FollowerJob.
 */
package me.welretor.ui.user.profilev2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

/**
 * A user's profile ("ARGS" is the user's content URI): the header with picture, name and actions
 * above the About, Activity and Network tabs. The header gives way as a tab scrolls, until only
 * the tabs are left. Other people's profiles can be followed from the toolbar.
 */
public class ProfileV2Fragment extends BaseFragment implements StickyScrollListener, LoaderManager.LoaderCallbacks<ProfileV2ViewModel> {

    /**
     * Identifies the profile loader within this fragment's LoaderManager.
     */
    private static final int PROFILE_LOADER_ID = 180;

    /**
     * Package-private for field injection; it is filled by the inject call in onCreate.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private Uri mUserUri;
    private String mUserId;
    /**
     * The latest loaded view model; loadBadges writes its badge lists into this same object.
     */
    private ProfileV2ViewModel mViewModel;
    private ProfileV2PagerAdapter mAdapter;
    private MenuItem mFollowMenuItem;

    private ProfileHeroShotView mHeroShot;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mPager;
    /**
     * The header's full height, measured on the first scroll; 0 means it has not been measured
     * yet.
     */
    private int mHeroShotHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().appComponent().inject(this);
        // "ARGS" must hold a URI string whose last segment is the user id; for example, a URI
        // ending in "/users/42" gives the id "42".
        mUserUri = Uri.parse(getArguments().getString("ARGS"));
        mUserId = mUserUri.getLastPathSegment();
        // Without this call onCreateOptionsMenu is never called, and no follow item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2_fragment, container, false);
        mHeroShot = (ProfileHeroShotView) view.findViewById(R.id.profile_v2_hero_shot);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.profile_v2_tabs);
        mPager = (ViewPager) view.findViewById(R.id.profile_v2_pager);
        mTabs.setThemeColor(UIUtils.getPrimaryColor(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restarting replaces any earlier loader under this id, so the profile is read again.
        getLoaderManager().restartLoader(PROFILE_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed and paired with the unregister in onPause, so the receiver
        // never outlives the visible screen.
        mHeroShot.registerNetworkStateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHeroShot.unRegisterNetworkStateReceiver();
    }

    @Override
    public String getViewTrackerConstant() {
        return "profile";
    }

    /**
     * The header shrinks by as much as the tab is scrolled; the tabs stay once it is gone.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int scrollY) {
        // The height is read on the first scroll. If layout has not happened yet it reads 0, and
        // the next call tries again.
        if (mHeroShotHeight == 0) {
            mHeroShotHeight = mHeroShot.getHeight();
        }
        if (mHeroShotHeight > 0) {
            ViewGroup.LayoutParams params = mHeroShot.getLayoutParams();
            // For example, with a 300 px header, scrollY 120 gives 180 and scrollY 400 gives 0,
            // since the height cannot go below zero.
            params.height = Math.max(0, mHeroShotHeight - scrollY);
            mHeroShot.setLayoutParams(params);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No follow item on one's own profile; mFollowMenuItem then stays null, and
        // onOptionsItemSelected only touches it for this item's id.
        if (!Utils.isCurrentUser(mUserId, getActivity())) {
            mFollowMenuItem = menu.add(Menu.NONE, R.id.profile_follow_menu, Menu.NONE, R.string.following);
            mFollowMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The icon starts from the cached follow state.
            updateFollowIcon();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_follow_menu) {
            // Read before the job is queued, so it holds the state from before the toggle.
            boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
            // The job flips the cached follow as it is added; the icon shows the new state now.
            mApiJobManager.addJobInBackground(new FollowerJob(mUserId));
            // The icon shows the opposite of the earlier state: a user who was following sees the
            // follow icon.
            mFollowMenuItem.setIcon(isFollowing ? R.drawable.ic_follow : R.drawable.ic_following);
            MetricBuilder.create().setMetricType("action")
                    .setIdentifier("followButton")
                    .addMetadata("UserId", mUserId)
                    .addMetadata("ToggledTo", isFollowing ? "off" : "on")
                    .addMetadata("View", getViewTrackerConstant())
                    .track();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ProfileV2ViewModel> onCreateLoader(int id, Bundle args) {
        return new ProfileLoader(getActivity(), mUserUri, mUserId);
    }

    @Override
    public void onLoadFinished(Loader<ProfileV2ViewModel> loader, ProfileV2ViewModel viewModel) {
        // A null user means the row for this URI was not found; the screen is left unchanged.
        if (!isAdded() || viewModel.user == null) {
            return;
        }
        mViewModel = viewModel;
        mHeroShot.setUser(viewModel.user);
        setFlockActionBarTitle(viewModel.user.getName());
        // The adapter is built on the first load only; later loads pass new data to it, keeping
        // the pager and tab strip wiring.
        if (mAdapter == null) {
            mAdapter = new ProfileV2PagerAdapter(getChildFragmentManager(), this, getActivity(), viewModel);
            mPager.setAdapter(mAdapter);
            mTabs.setViewPager(mPager);
            mTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // A tab that is not registered yet returns null, and no metric is sent.
                    StickyFragmentHelper tab = mAdapter.getRegisteredStickyFragmentHelper(position);
                    if (tab != null) {
                        tab.trackStickyTabFragment(mUserId);
                    }
                }
            });
        } else {
            mAdapter.updateData(viewModel);
        }
        // Each load starts a new badge request.
        loadBadges();
    }

    @Override
    public void onLoaderReset(Loader<ProfileV2ViewModel> loader) {
    }

    private void updateFollowIcon() {
        mFollowMenuItem.setIcon(UserContextCacheImpl.getInstance().isFollowing(mUserId) ? R.drawable.ic_following : R.drawable.ic_follow);
    }

    /**
     * Badges come from the server; the tabs are given them once they arrive.
     */
    private void loadBadges() {
        ServerApi.getUserBadges(mUserId, new NetworkRequestCallBack<List<Badge>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Badge>> apiResponse) {
                // Responses that arrive after detach, or with no value, change nothing.
                if (!isAdded() || apiResponse.getValue() == null) {
                    return;
                }
                // allBadges takes every badge; acquiredBadges keeps only those flagged isAcquired,
                // in server order.
                mViewModel.allBadges = new ArrayList<>(apiResponse.getValue());
                mViewModel.acquiredBadges = new ArrayList<>();
                for (Badge badge : apiResponse.getValue()) {
                    if (badge.isAcquired) {
                        mViewModel.acquiredBadges.add(badge);
                    }
                }
                // mAdapter is set here, because loadBadges is only called from onLoadFinished
                // after the adapter exists.
                mAdapter.updateData(mViewModel);
            }
        });
    }

    /**
     * Reads the user, the people they follow, their followers and their interests from the
     * content provider.
     */
    private static class ProfileLoader extends AsyncTaskLoader<ProfileV2ViewModel> {

        private final Uri mUserUri;
        private final String mUserId;

        ProfileLoader(Context context, Uri userUri, String userId) {
            super(context);
            mUserUri = userUri;
            mUserId = userId;
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start loads again.
            forceLoad();
        }

        @Override
        public ProfileV2ViewModel loadInBackground() {
            ContentResolver resolver = getContext().getContentResolver();
            // The whole row, as the about tab shows the bio too.
            List<User> users = readUsers(resolver, mUserUri, null);
            ProfileV2ViewModel viewModel = new ProfileV2ViewModel(mUserId, users.isEmpty() ? null : users.get(0));
            // Following and followers use the lighter user-details projection, in alphabetical
            // order.
            viewModel.following.addAll(readUsers(resolver, UserTable.buildUserFollowingUri(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION));
            viewModel.followers.addAll(readUsers(resolver, UserTable.buildUserFollowedByUri(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION));

            // The interest groups are kept for the signed-in user only, not in the user table: the
            // ones picked in people matching, else the ones the user came with.
            User signedIn = StateManager.getUser(getContext());
            // By default the groups come from the loaded user's own row.
            List<String> groups = viewModel.user != null ? viewModel.user.getUserGroups() : null;
            // Ids are compared case-sensitively here; only an exact match with the signed-in user
            // takes the stored groups.
            if (viewModel.user != null && signedIn != null && mUserId.equals(signedIn.getUserId())) {
                groups = StateManager.hasUserSelectedGroup(getContext())
                        ? StateManager.getUserSelectedGroups(getContext()) : signedIn.getUserGroups();
            }
            if (groups != null) {
                // Every group is read, then kept only if its id is in the user's list, so
                // userGroupList follows the provider's order.
                Cursor cursor = resolver.query(GroupTable.CONTENT_URI, UtilCursor.IGroupsQuery.PROJECTION, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        UserGroup group = new UserGroup(cursor);
                        if (groups.contains(group.getId())) {
                            viewModel.userGroupList.add(group);
                        }
                    }
                    // The cursor is closed after the scan.
                    cursor.close();
                }
            }
            return viewModel;
        }

        /**
         * Returns the rows of uri as users in alphabetical order; a null cursor gives an empty
         * list.
         */
        private static List<User> readUsers(ContentResolver resolver, Uri uri, String[] projection) {
            List<User> users = new ArrayList<>();
            Cursor cursor = resolver.query(uri, projection, null, null, UserTable.DEFAULT_SORT_ALPHA);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    users.add(User.createUserFromCursor(cursor));
                }
                cursor.close();
            }
            return users;
        }
    }
}
