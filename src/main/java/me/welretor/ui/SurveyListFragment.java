/*
 * Lists surveys from the global survey URI through a CursorLoader and opens the one tapped.
 * onActivityCreated installs an empty adapter and restarts the loader. onLoadFinished swaps in the
 * cursor and shows the empty text when there are no rows. A tap rebuilds a Survey from the
 * adapter's cursor at that position and starts StartSurveyFragmentActivity with only the survey's
 * id.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The event's global surveys, open ones first; tapping one starts it.
 */
public class SurveyListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id within this fragment's LoaderManager, reused by restartLoader.
     */
    private static final int SURVEY_LIST_LOADER_ID = 1601;

    private SurveyAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SurveyAdapter(getActivity());
        getAbsListView().setAdapter(mAdapter);
        // restartLoader discards any earlier loader with this id, so each time the activity is
        // created the list is queried afresh.
        getLoaderManager().restartLoader(SURVEY_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "surveys";
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        // CursorAdapter.getItem moves the shared cursor to position and returns it, so the Survey
        // is built at once, before anything else moves the cursor.
        Survey survey = new Survey((Cursor) mAdapter.getItem(position));
        // Item id and activity id are both null, so the survey opens without itemId in its URL or
        // its metric.
        startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), survey.getId(), null, null));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection narrows the rows beyond what the URI returns; they come in
        // SurveyTable.DEFAULT_SORT order, with the shared survey projection.
        return new CursorLoader(getActivity(), SurveyTable.GLOBAL_SURVEY_URI, UtilCursor.ISurveysQuery.PROJECTION, null, null,
                SurveyTable.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // A null cursor and an empty one both show the "nothing here" text.
        if (data != null && data.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            setEmptyText(getString(R.string.nothing_here_));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor the loader is closing, so the list never reads it after it is
        // closed.
        mAdapter.swapCursor(null);
    }

    private static class SurveyAdapter extends CursorAdapter {

        SurveyAdapter(Context context) {
            // No cursor yet and no auto-requery observer; rows arrive only through swapCursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Platform one-line row layout; bindView writes the survey name into its text1 view.
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(new Survey(cursor).getName());
        }
    }
}
