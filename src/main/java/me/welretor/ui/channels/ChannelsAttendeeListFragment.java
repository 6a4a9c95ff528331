/*
 * Sets up the shared user list for picking a chat partner: no search, person view type 1, a
 * grouped cursor adapter, and a loader over the user table in alphabetical order. A tap turns the
 * cursor row at that position into a user and opens a direct message screen with them.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Attendee list for starting a new chat: tapping a person opens the direct message screen with
 * them. The signed-in user is left out.
 */
public class ChannelsAttendeeListFragment extends BaseUserListFragment {

    @Override
    public int getCircularPersonViewType() {
        return 1;
    }

    @Override
    public String getViewTrackerConstant() {
        return "chat";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        return new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getGroupColumn(), false);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // The selection names the column with the "user." prefix and binds the signed-in user's
        // id, which leaves out that user's own row.
        return new CursorLoader(getActivity(), UserTable.CONTENT_URI, UtilCursor.IUserDetailsQuery.PROJECTION,
                "user." + UserTable.UserColumns.USER_ID + " != ?", new String[]{StateManager.getUserId(getActivity())},
                UserTable.DEFAULT_SORT_ALPHA);
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {
        // A CursorAdapter's item is its cursor moved to that position, so the user is built from
        // it straight away.
        User user = User.createUserFromCursor((Cursor) getAbstractAdapter().getItem(position));
        startActivity(MessagingActivity.createIntentDirectMessaging(getActivity(), "", 0, user));
    }
}
