/*
 * Lists the filters of one group that belong to one exhibitor list, sorted by name, through a
 * CursorLoader feeding a SimpleCursorAdapter. The group id picks the content URI, and the list id,
 * kept under "ARGS", limits the rows. A search or a closed search restarts the same loader with or
 * without a query. A tap on a row hands the list id, filter id and filter name to a new
 * ExhibitorListFragment.
 */
package me.welretor.ui.exhibitor;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.FilterTable.FilterColumns;
import me.welretor.model.FilterGroup;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Page of one filter group (e.g. categories) of an exhibitor list: its filters by name, searchable;
 * tapping one shows the exhibitors that carry it.
 */
public class ExhibitorFilterGroupListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchHelper.SearchHandler {

    /**
     * One loader serves every state of the page; each search restarts it under this id, replacing
     * the previous query.
     */
    private static final int FILTER_LIST_LOADER_ID = 137;
    private static final String ARG_FILTER_GROUP_ID = "filterGroupId";
    private static final String ARG_FILTER_GROUP_NAME = "filterGroupName";
    private static final String ARG_QUERY = "query";

    private SimpleCursorAdapter mAdapter;

    /**
     * The list id goes under the plain "ARGS" key, which both onCreateLoader and onListItemClick
     * read back.
     */
    public static ExhibitorFilterGroupListFragment getInstance(FilterGroup filterGroup, String listId) {
        ExhibitorFilterGroupListFragment fragment = new ExhibitorFilterGroupListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILTER_GROUP_ID, filterGroup.getId());
        args.putString(ARG_FILTER_GROUP_NAME, filterGroup.getName());
        args.putString("ARGS", listId);
        fragment.setArguments(args);
        return fragment;
    }

    public String getFilterGroupName() {
        return getArguments().getString(ARG_FILTER_GROUP_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{FilterColumns.FILTER_NAME}, new int[]{android.R.id.text1}, 0);
        getAbsListView().setAdapter(mAdapter);
        // Null loader args mean no query, so the first load shows the whole group.
        getLoaderManager().restartLoader(FILTER_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        // Cursor columns follow the projection in onCreateLoader: 0 is _ID, 1 the filter id and 2
        // the filter name.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        nextFragment(ExhibitorListFragment.createInstanceForFilter(getArguments().getString("ARGS"),
                cursor.getString(1), cursor.getString(2)), true);
    }

    @Override
    public void onSearch(String query) {
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        // The query travels in the loader args, and restarting makes onCreateLoader build a new
        // selection from it.
        getLoaderManager().restartLoader(FILTER_LIST_LOADER_ID, args, this);
    }

    @Override
    public void onSearchClose() {
        // Restarting with null args drops the query and brings back the full group.
        getLoaderManager().restartLoader(FILTER_LIST_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = FilterColumns.LIST_ID + " = ?";
        String[] selectionArgs = {getArguments().getString("ARGS")};
        // A null or blank query is ignored. For "food" the selection becomes "<LIST_ID> = ? AND
        // <FILTER_NAME> LIKE ?" with args [listId, "%food%"], which matches the term anywhere in
        // the name.
        if (args != null && StringUtils.isNotBlank(args.getString(ARG_QUERY))) {
            selection += " AND " + FilterColumns.FILTER_NAME + " LIKE ?";
            selectionArgs = new String[]{selectionArgs[0], "%" + args.getString(ARG_QUERY) + "%"};
        }
        // The group id sits in the URI, and the list id and query go into the selection.
        return new CursorLoader(getActivity(), FilterTable.buildFilterByGroupId(getArguments().getString(ARG_FILTER_GROUP_ID)),
                new String[]{BaseColumns._ID, FilterColumns.FILTER_ID, FilterColumns.FILTER_NAME},
                selection, selectionArgs, FilterTable.SORT_FILTER_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter before the loader closes it, so the list never reads
        // a closed cursor.
        mAdapter.swapCursor(null);
    }
}
