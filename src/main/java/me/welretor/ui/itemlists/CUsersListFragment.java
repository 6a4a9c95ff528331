package me.welretor.ui.itemlists;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Everyone attending the event by last name, or only the given people, such as the speakers of a
 * session. The search field narrows the list to the people whose name or company matches.
 */
public class CUsersListFragment extends BaseUserListFragment implements SearchHelper.SearchHandler {

    /**
     * Argument with the ids of the people to list instead of everyone.
     */
    static final String USER_IDS = "userIds";

    private static final String ARG_QUERY = "query";

    private ArrayList<String> mUserIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title from the starting intent, such as the speakers list, wins; without one the list
        // is titled attendees.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.attendees));
    }

    @Override
    protected void getIntentArgs() {
        // Null means everyone. It also picks the speaker row style and the subset URIs below.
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
    public void onSearch(String query) {
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        // Restarting with the query as an argument makes createCursorLoader build the search URI.
        getLoaderManager().restartLoader(getLoaderIdentifier(), args, this);
    }

    @Override
    public void onSearchClose() {
        // Null arguments drop the query, so the full list or the given people come back.
        getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
    }

    /**
     * A search covers everyone, or the given people only.
     */
    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        String query = args != null ? args.getString(ARG_QUERY) : null;
        Uri uri;
        // A null, empty or whitespace-only query counts as no search.
        if (StringUtils.isBlank(query)) {
            uri = mUserIds != null ? UserTable.buildUserListApi(mUserIds) : UserTable.CONTENT_URI;
        } else {
            uri = mUserIds != null ? UserTable.buildSearchSubsetOfUsersUri(mUserIds, query) : UserTable.buildSearchUri(query);
        }
        return new CursorLoader(getActivity(), uri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, UserTable.DEFAULT_SORT_ALPHA);
    }
}
