package me.welretor.ui.itemlists;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.views.CircularPersonView;

/**
 * Attendees whose name or company matches the search text in "ARGS".
 */
public class SearchUserListFragment extends BaseUserListFragment {

    private String mQuery;

    @Override
    protected void getIntentArgs() {
        // The fragment must be created with arguments, or this throws.
        mQuery = getArguments().getString("ARGS");
    }

    @Override
    public int getCircularPersonViewType() {
        return CircularPersonView.TYPE_ATTENDEE;
    }

    @Override
    public String getViewTrackerConstant() {
        return "search";
    }

    /**
     * These are the results already, so there is no search button.
     */
    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // Always searches all users. Unlike CUsersListFragment, there is no subset of given
        // people.
        return new CursorLoader(getActivity(), UserTable.buildSearchUri(mQuery), UtilCursor.IUserDetailsQuery.PROJECTION,
                null, null, UserTable.DEFAULT_SORT_ALPHA);
    }
}
