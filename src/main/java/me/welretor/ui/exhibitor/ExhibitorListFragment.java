/*
 * Shows exhibitor items in a searchable list through a CursorLoader and a CursorAdapter. The
 * fragment arguments choose one source: a booth name, a filter within a list, or a whole list
 * under "ARGS". onCreateLoader turns that source plus an optional name query into a URI, selection
 * and arguments. Search and closing the search restart the one loader with or without the query. A
 * tap opens the item's details activity by item id.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Searchable list of exhibitors, either of the list id in "ARGS", of one filter, or at one map
 * location; tapping one opens its details.
 */
public class ExhibitorListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchHelper.SearchHandler {

    private static final int EXHIBITOR_LIST_LOADER_ID = 136;
    private static final String ARG_BOOTH_NAME = "boothName";
    private static final String ARG_FILTER_ID = "filterId";
    private static final String ARG_QUERY = "query";

    /**
     * Every column is qualified with "items." so names stay unambiguous under any join the URI
     * brings. Their order fixes the indexes that the adapter and onListItemClick read.
     */
    private static final String[] PROJECTION = {"items." + BaseColumns._ID, "items." + ItemColumns.ID,
            "items." + ItemColumns.NAME, "items." + ItemColumns.BOOTH_IDENTIFIER, "items." + ItemColumns.IMAGE_URL};

    /**
     * Set in onAttach and used later for the adapter, the loader and the details intent.
     */
    private Context mContext;
    private ExhibitorAdapter mAdapter;

    /**
     * The exhibitors whose booth is at the named map location.
     */
    public static ExhibitorListFragment createInstanceForLocation(String boothName) {
        // The booth name serves both as the selection value and as the page title.
        ExhibitorListFragment fragment = new ExhibitorListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOTH_NAME, boothName);
        args.putString("TITLE", boothName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The exhibitors of the list that carry the filter.
     */
    public static ExhibitorListFragment createInstanceForFilter(String listId, String filterId, String filterName) {
        // The filter id changes the query URI, and the filter name becomes the title.
        ExhibitorListFragment fragment = new ExhibitorListFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString(ARG_FILTER_ID, filterId);
        args.putString("TITLE", filterName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSearchEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created without a cursor; the loader supplies one in onLoadFinished.
        mAdapter = new ExhibitorAdapter(mContext);
        getAbsListView().setAdapter(mAdapter);
        getLoaderManager().restartLoader(EXHIBITOR_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // Index 1 is items.ID, the item id that the details screen opens.
        startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(cursor.getString(1), mContext));
    }

    @Override
    public void onSearch(String query) {
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        getLoaderManager().restartLoader(EXHIBITOR_LIST_LOADER_ID, args, this);
    }

    @Override
    public void onSearchClose() {
        getLoaderManager().restartLoader(EXHIBITOR_LIST_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Bundle arguments = getArguments();
        Uri uri = ItemTable.CONTENT_URI;
        List<String> selection = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();
        // Only one source applies, in this precedence: booth name, then filter id, then list id. A
        // non-blank booth name wins even if a filter id is also set.
        if (StringUtils.isNotBlank(arguments.getString(ARG_BOOTH_NAME))) {
            selection.add("items." + ItemColumns.BOOTH_IDENTIFIER + " = ?");
            selectionArgs.add(arguments.getString(ARG_BOOTH_NAME));
        } else if (StringUtils.isNotBlank(arguments.getString(ARG_FILTER_ID))) {
            // The filter case narrows rows through the URI alone, so the selection stays empty
            // unless a query is added.
            uri = ItemTable.buildItemsForFilterUri(arguments.getString("ARGS"), arguments.getString(ARG_FILTER_ID));
        } else {
            selection.add("items." + ItemColumns.LIST_ID + " = ?");
            selectionArgs.add(arguments.getString("ARGS"));
        }
        // A non-blank query adds a LIKE on the name. For a filter with query "acme", the selection
        // is just "items.<NAME> LIKE ?" with args ["%acme%"].
        if (args != null && StringUtils.isNotBlank(args.getString(ARG_QUERY))) {
            selection.add("items." + ItemColumns.NAME + " LIKE ?");
            selectionArgs.add("%" + args.getString(ARG_QUERY) + "%");
        }
        // An empty selection list becomes a null selection with an empty args array. Rows are
        // sorted by name using the database's LOCALIZED collation.
        return new CursorLoader(mContext, uri, PROJECTION,
                selection.isEmpty() ? null : StringUtils.join(selection, " AND "),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                "items." + ItemColumns.NAME + " COLLATE LOCALIZED");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // A null cursor is treated the same as zero rows, and both show the "nothing here" text in
        // the base class's empty view.
        if (data != null && data.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            setEmptyText(getString(R.string.nothing_here_));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading it before the loader closes it.
        mAdapter.swapCursor(null);
    }

    /**
     * Rows of PROJECTION: 1 item id, 2 name, 3 booth, 4 logo URL.
     */
    private static class ExhibitorAdapter extends CursorAdapter {

        /**
         * Flags 0 means the adapter neither requeries nor registers a content observer; new data
         * arrives only through swapCursor.
         */
        ExhibitorAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.exhibitor_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The name is read once because it feeds both the title and the fallback data for the
            // circular icon.
            String name = cursor.getString(2);
            ((TextView) view.findViewById(R.id.generic_list_item_text)).setText(name);
            TextView boothView = (TextView) view.findViewById(R.id.generic_list_item_description);
            boothView.setText(cursor.getString(3));
            // A blank booth hides its line, so exhibitors without a booth show only their name.
            boothView.setVisibility(StringUtils.isBlank(cursor.getString(3)) ? View.GONE : View.VISIBLE);
            ((CircularPersonView) view.findViewById(R.id.generic_list_item_icon)).setGenericData(cursor.getString(4), name);
        }
    }
}
