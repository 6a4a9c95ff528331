/*
 * Lists the people one user follows, or the people following that user, as a tab with no search
 * and no menu items. createArguments builds the bundle that getIntentArgs reads back into mUserId
 * and mType. createCursorLoader then picks the followed-by or following URI for that user, with
 * the user-details projection sorted alphabetically. The same type also picks the tracker name and
 * the empty-list text.
 */
package me.welretor.ui.itemlists;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.Menu;
import android.view.MenuInflater;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.views.CircularPersonView;

/**
 * The people a user follows, or the people following that user.
 */
public class ConnectionsListFragmnet extends BaseUserListFragment {

    /**
     * Key of the id of the user whose connections are listed.
     */
    public static final String ARG_USER_ID = "ARGS";
    public static final String ARG_TYPE = "type";
    /**
     * Values stored under ARG_TYPE; every method below treats any value other than TYPE_FOLLOWERS
     * as the following list.
     */
    public static final int TYPE_FOLLOWING = 0;
    public static final int TYPE_FOLLOWERS = 1;

    private String mUserId;
    private int mType;

    /**
     * The arguments, with TAB_TITLE added, also serve as the tab of a connections pager.
     */
    public static Bundle createArguments(String userId, int type) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putInt(ARG_TYPE, type);
        return args;
    }

    @Override
    protected void getIntentArgs() {
        // getArguments() must not be null here, so the fragment needs the bundle from
        // createArguments or one like it.
        mUserId = getArguments().getString(ARG_USER_ID);
        // A bundle without ARG_TYPE falls back to the following list.
        mType = getArguments().getInt(ARG_TYPE, TYPE_FOLLOWING);
    }

    @Override
    public int getCircularPersonViewType() {
        return CircularPersonView.TYPE_ATTENDEE;
    }

    @Override
    public String getViewTrackerConstant() {
        return mType == TYPE_FOLLOWERS ? "followers" : "following";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected String getEmptyViewText() {
        return getString(mType == TYPE_FOLLOWERS ? R.string.no_followers : R.string.not_following_anyone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // no search or refresh items in a tab
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // For example, mType 1 queries the users who follow mUserId, while 0 or any other value
        // queries the users mUserId follows.
        Uri uri = mType == TYPE_FOLLOWERS ? UserTable.buildUserFollowedByUri(mUserId) : UserTable.buildUserFollowingUri(mUserId);
        return new CursorLoader(getActivity(), uri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, UserTable.DEFAULT_SORT_ALPHA);
    }
}
