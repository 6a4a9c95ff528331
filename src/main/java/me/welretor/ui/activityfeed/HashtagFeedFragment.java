package me.welretor.ui.activityfeed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.ActivityTable.ActivityColumns;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The activity feed narrowed to the posts that carry one hashtag, titled with the hashtag. The
 * hashtag is written into a post's text as "#" and its name.
 */
public class HashtagFeedFragment extends ActivityFeedFragment {

    private static final String ARG_FILTER = "filter";

    /**
     * The filter is the hashtag's name without the "#".
     */
    public static HashtagFeedFragment createFragment(String filter) {
        HashtagFeedFragment fragment = new HashtagFeedFragment();
        Bundle args = new Bundle();
        // The feed URI travels as a string and is parsed back in onCreateLoader.
        args.putString("ARGS", ActivityGroupTable.CONTENT_URI.toString());
        args.putString("TITLE", "#" + filter);
        args.putString(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The filter "java" gives the pattern "%#java%", which matches any note containing "#java"
        // anywhere in its text.
        return new CursorLoader(getActivity(), Uri.parse(getArguments().getString("ARGS")),
                UtilCursor.IActivityQuery.PROJECTION, "activity." + ActivityColumns.NOTES + " LIKE ?",
                new String[]{"%#" + getArguments().getString(ARG_FILTER) + "%"}, ActivityTable.DEFAULT_SORT_CREATED);
    }
}
