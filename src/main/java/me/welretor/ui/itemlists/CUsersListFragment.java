package me.welretor.ui.itemlists;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.views.CircularPersonView;

/**
 * Everyone attending the event by last name, or only the given people, such as the speakers of a
 * session.
 */
public class CUsersListFragment extends BaseUserListFragment {

    /**
     * Argument with the ids of the people to list instead of everyone.
     */
    static final String USER_IDS = "userIds";

    private ArrayList<String> mUserIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.attendees));
    }

    @Override
    protected void getIntentArgs() {
        mUserIds = getArguments() != null ? getArguments().getStringArrayList(USER_IDS) : null;
    }

    @Override
    public int getCircularPersonViewType() {
        return mUserIds != null ? CircularPersonView.TYPE_SPEAKER : CircularPersonView.TYPE_ATTENDEE;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), mUserIds != null ? UserTable.buildUserListApi(mUserIds) : UserTable.CONTENT_URI,
                UtilCursor.IUserDetailsQuery.PROJECTION, null, null, UserTable.DEFAULT_SORT_ALPHA);
    }
}
