package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.SyncStatusUpdaterFragment;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A list filled from a content provider query. The subclass names the query (createCursorLoader),
 * makes and fills the rows (newViewImpl, getViewImpl) and handles taps (onItemSelection). Rows
 * can be grouped under section headers by one column, and the list can sync its data from the
 * server when it is shown (triggerDataSync).
 */
public abstract class AbstractListView extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private CursorAdapter mAdapter;
    private Cursor mCursor;
    private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;

    /**
     * Makes a row view for the cursor's current row.
     */
    protected abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Fills a row view from the cursor's current row.
     */
    protected abstract void getViewImpl(View view, Context context, Cursor cursor);

    protected abstract CursorLoader createCursorLoader(int id, Bundle args);

    /**
     * Whether the toolbar offers a search button, which calls goSearch.
     */
    protected abstract boolean isSearch();

    protected abstract void goSearch();

    /**
     * The column the section headers are taken from.
     */
    protected abstract int getGroupColumn();

    protected abstract int getLoaderIdentifier();

    /**
     * Reads what the screen needs from its arguments (getIntent); runs in onCreate.
     */
    protected abstract void getIntentArgs();

    /**
     * Asks the server for fresh data; runs each time the list's activity is created.
     */
    protected abstract void triggerDataSync();

    protected abstract void onItemSelection(AbsListView listView, View view, int position, long id);

    /**
     * Whether rows are grouped under headers from getGroupColumn.
     */
    public boolean isSectionEnabled() {
        // Returning false shows rows bare, without the section wrapper.
        return true;
    }

    /**
     * Lets a subclass add header rows before the adapter is set.
     */
    public void addHeader(ListView listView) {
    }

    protected CursorAdapter createCursorAdapter() {
        // Sections group by getGroupColumn using only the first letter, until setIsFullHeaderText
        // is called.
        return new CustomCursorAdapter(getActivity(), null, getGroupColumn(), false);
    }

    /**
     * Shown when the cursor has no rows.
     */
    protected String getEmptyViewText() {
        return getString(R.string.nothing_here_);
    }

    /**
     * The fragment arguments as an intent, the way the host activity was started.
     */
    public Intent getIntent() {
        // Rebuilt from the arguments on each call.
        return BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());
    }

    public CursorAdapter getAbstractAdapter() {
        return mAdapter;
    }

    /**
     * The cursor the list shows, null before the first load.
     */
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * A receiver for sync requests: the toolbar's refresh indicator shows while it runs.
     */
    public CResultReceiver getReceiver() {
        // Only usable from onCreate on; before that mSyncStatusUpdaterFragment is null.
        return mSyncStatusUpdaterFragment.getReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search item is only added to the menu when this was set.
        if (isSearch()) {
            setHasOptionsMenu(true);
        }
        mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
        mSyncStatusUpdaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onRunning() {
                updateRefreshStatus(true);
            }

            @Override
            public void onSuccess(Bundle resultData) {
                updateRefreshStatus(false);
            }

            @Override
            public void onError(Bundle resultData) {
                updateRefreshStatus(false);
            }
        });
        // getIntentArgs runs before createCursorAdapter, so getGroupColumn and the adapter setup
        // can use the arguments.
        getIntentArgs();
        mAdapter = createCursorAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AbsListView listView = getAbsListView();
        if (listView instanceof ListView) {
            // Headers are added before setAdapter. Other AbsListView kinds get no headers.
            addHeader((ListView) listView);
        }
        listView.setAdapter(mAdapter);
        mEmptyView.setText(getEmptyViewText());
        listView.setEmptyView(mEmptyView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a running loader after recreation, so rows come back without a new
        // query; the sync request still goes out every time.
        getLoaderManager().initLoader(getLoaderIdentifier(), null, this);
        triggerDataSync();
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        onItemSelection(list, v, position, id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSearch()) {
            MenuItem searchItem = menu.add(Menu.NONE, R.id.menu_list_search, Menu.NONE, R.string.search);
            searchItem.setIcon(android.R.drawable.ic_menu_search);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_list_search) {
            goSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mCursor = cursor;
        // swapCursor leaves the old cursor open, because the loader owns its cursors and closes
        // them.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is about to be closed, so no reference to it may remain.
        mCursor = null;
        mAdapter.swapCursor(null);
    }

    private void updateRefreshStatus(boolean syncing) {
        // Under other activities the sync state is not shown.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).updateRefreshStatus(syncing);
        }
    }

    /**
     * Rows made by newViewImpl and filled by getViewImpl. With sections enabled each row carries a
     * header, shown on the first row of its group: the group column's first letter, or its whole
     * text with setIsFullHeaderText.
     */
    public class CustomCursorAdapter extends CursorAdapter {

        private int mGroupByColumn;
        private boolean mIsFullHeaderText;

        public CustomCursorAdapter(Context context, Cursor cursor, int groupByColumn, boolean autoRequery) {
            // autoRequery is false because the loader delivers new cursors itself.
            super(context, cursor, autoRequery);
            mGroupByColumn = groupByColumn;
        }

        public void setGroupByColumn(int groupByColumn) {
            mGroupByColumn = groupByColumn;
        }

        public void setIsFullHeaderText(boolean isFullHeaderText) {
            mIsFullHeaderText = isFullHeaderText;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = newViewImpl(context, cursor, parent);
            // isSectionEnabled must not change while the list is shown, since recycled views keep
            // the wrapper they were made with.
            if (!isSectionEnabled()) {
                return row;
            }
            LinearLayout sectionRow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_section_row, parent, false);
            sectionRow.addView(row);
            return sectionRow;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (isSectionEnabled()) {
                TextView header = (TextView) view.findViewById(R.id.list_section_header);
                String group = getGroupText(cursor);
                String previousGroup = null;
                // At the first row, moveToPrevious returns false and leaves the cursor before it.
                // moveToNext then restores the row either way, which getViewImpl relies on.
                if (cursor.moveToPrevious()) {
                    previousGroup = getGroupText(cursor);
                }
                cursor.moveToNext();
                // Rows with a blank group show no header, and the row after them shows its own.
                // For example, "apple", "Avocado", "banana" give headers A, none, B.
                if (group != null && !group.equals(previousGroup)) {
                    header.setText(group);
                    header.setVisibility(View.VISIBLE);
                } else {
                    header.setVisibility(View.GONE);
                }
            }
            getViewImpl(view, context, cursor);
        }

        private String getGroupText(Cursor cursor) {
            String value = cursor.getString(mGroupByColumn);
            if (StringUtils.isBlank(value)) {
                return null;
            }
            // value is not blank, so the trimmed text has a first character. Full text is compared
            // untrimmed and case-sensitive, so "Fruit" and "Fruit " make separate headers.
            return mIsFullHeaderText ? value : value.trim().substring(0, 1).toUpperCase();
        }
    }
}
