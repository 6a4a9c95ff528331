/*
 * Shows an item's ratings in a list fed by a CursorLoader. onActivityCreated installs an empty
 * RatingAdapter and restarts the loader. onCreateLoader reads the Item stored under "ARGS" and
 * queries the ratings URI for its id. onLoadFinished swaps the cursor into the adapter and toggles
 * the empty view, and bindView reads each row's rater, stars and comment by the column names in
 * PROJECTION, so the projection and the adapter must name the same columns.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRatingsTable.ItemRatingsColumns;
import me.welretor.db.tables.UserTable.UserColumns;
import me.welretor.model.Item;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;
import me.welretor.views.DDRatingBar;

/**
 * The ratings given to one item, newest first: who rated it, their stars and their comment.
 */
public class RatingListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id within this fragment's LoaderManager; restartLoader below reuses it, so a repeated
     * onActivityCreated replaces the running query instead of adding a second one.
     */
    private static final int RATING_LIST_LOADER_ID = 1701;

    /**
     * The user id comes from the rating, so a rater missing from the user table still has one.
     */
    private static final String[] PROJECTION = {
            "item_ratings." + BaseColumns._ID,
            "item_ratings." + ItemRatingsColumns.USER_ID,
            ItemRatingsColumns.RATING,
            ItemRatingsColumns.COMMENTS,
            "user." + UserColumns.FIRST_NAME,
            "user." + UserColumns.LAST_NAME,
            "user." + UserColumns.IMAGE_URL
    };

    /**
     * Created in onActivityCreated before the loader is restarted, so the loader callbacks always
     * find it set.
     */
    private RatingAdapter mAdapter;

    /**
     * The item travels as a Serializable under "ARGS" and onCreateLoader casts it back to Item, so
     * the fragment must be made here or given the same argument.
     */
    public static RatingListFragment createFragment(Item item) {
        RatingListFragment fragment = new RatingListFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new RatingAdapter(getActivity(), getViewTrackerConstant());
        getAbsListView().setAdapter(mAdapter);
        // restartLoader drops any earlier loader with this id and queries again, rather than
        // handing back a cursor that is already loaded.
        getLoaderManager().restartLoader(RATING_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "ratings";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A fragment with no "ARGS" item gets null here and fails on getId below.
        Item item = (Item) getArguments().getSerializable("ARGS");
        // Selection, selection arguments and sort order are all null, so the URI alone picks the
        // rows, in whatever order the provider returns them.
        return new CursorLoader(getActivity(), ItemRatingsTable.buildRatingsForItemUri(item.getId()), PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, leaves the old cursor open; the loader owns the cursors
        // and closes them.
        mAdapter.swapCursor(data);
        // A null cursor and a cursor with zero rows both show the "nothing here" text.
        if (data != null && data.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            setEmptyText(getString(R.string.nothing_here_));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Lets go of the cursor the loader is about to close, so the list never reads a closed
        // cursor.
        mAdapter.swapCursor(null);
    }

    private static class RatingAdapter extends CursorAdapter {

        /**
         * Handed to every person view as its tracking constant; here it is "ratings".
         */
        private final String mViewTrackerConstant;

        RatingAdapter(Context context, String viewTrackerConstant) {
            // Starts with no cursor, and flag 0 registers no auto-requery observer, so new data
            // arrives only through swapCursor.
            super(context, null, 0);
            mViewTrackerConstant = viewTrackerConstant;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.rating_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The rater is built from the current row; the stars and the comment are then read
            // from the same row by column name.
            User user = User.createUserFromCursor(cursor);
            ((CircularPersonView) view.findViewById(R.id.rating_list_item_user_image))
                    .setUserData(user, CircularPersonView.TYPE_ATTENDEE, mViewTrackerConstant);
            ((TextView) view.findViewById(R.id.rating_list_item_user_name)).setText(user.getName());
            ((DDRatingBar) view.findViewById(R.id.rating_list_item_rating))
                    .setRating(cursor.getInt(cursor.getColumnIndex(ItemRatingsColumns.RATING)));
            TextView comments = (TextView) view.findViewById(R.id.rating_list_item_comments);
            String text = cursor.getString(cursor.getColumnIndex(ItemRatingsColumns.COMMENTS));
            comments.setText(text);
            // A null or empty comment, as with a stars-only rating, hides the view so it takes no
            // space; a non-empty one sets it VISIBLE again, because a recycled row may have been
            // hidden.
            comments.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
