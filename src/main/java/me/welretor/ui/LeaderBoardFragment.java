/*
 * Configures the shared user list as a score ranking: no sections and no search, attendee-style
 * avatars, and a loader over the leaderboard URI with no selection, ordered by SCORE_SORT.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.CircularPersonView;

/**
 * Attendees ranked by their score, highest first.
 */
public class LeaderBoardFragment extends BaseUserListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A TITLE argument replaces the default leaderboard title; missing arguments or a missing
        // TITLE both fall back to the default.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.leaderboard));
        // A ranking has no alphabet to group or search by.
        setSearchEnabled(false);
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public int getCircularPersonViewType() {
        return CircularPersonView.TYPE_ATTENDEE;
    }

    @Override
    public String getViewTrackerConstant() {
        return "leaderboard";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), UserTable.LEADERBOARD_URI, UtilCursor.IUserDetailsQuery.PROJECTION,
                null, null, UserTable.SCORE_SORT);
    }
}
