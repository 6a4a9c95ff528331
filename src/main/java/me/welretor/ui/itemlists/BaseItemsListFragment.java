package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;

/**
 * A list of items (sessions, exhibitors, ...) whose cursor has the item id at column 1. Each row
 * shows the item's image, name and description and marks the items the user bookmarked. The
 * subclass builds the whole loader in onCreateLoader and opens a tapped item.
 */
public abstract class BaseItemsListFragment extends AbstractListView {

    private static final int ITEMS_LOADER_ID = 0;
    /**
     * The item name in UtilCursor.IItemsQuery; subclasses with another projection set their own
     * column on the adapter.
     */
    private static final int NAME_COLUMN = 4;
    /**
     * Both the bookmark lookup and the subclasses read the item id at position 1, so every
     * projection used with this adapter must keep the id there.
     */
    private static final int ITEM_ID_COLUMN = 1;

    @Override
    public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);

    /**
     * Called when a row is tapped.
     */
    protected abstract void startItemOnClickActivity(AbsListView l, View v, int position, long id);

    public ItemsCursorAdapter getAdapter() {
        // The cast holds only while createCursorAdapter returns an ItemsCursorAdapter; a subclass
        // that overrides it with another adapter breaks this getter.
        return (ItemsCursorAdapter) getAbstractAdapter();
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        return new ItemsCursorAdapter(getActivity());
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // Subclasses must return a CursorLoader from onCreateLoader, or this cast throws.
        return (CursorLoader) onCreateLoader(id, args);
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.base_items_list_item, parent, false);
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {
        startItemOnClickActivity(listView, view, position, id);
    }

    @Override
    protected int getGroupColumn() {
        return NAME_COLUMN;
    }

    @Override
    protected int getLoaderIdentifier() {
        return ITEMS_LOADER_ID;
    }

    /**
     * Items come with the event data, so there is nothing to ask the server for.
     */
    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {
    }

    /**
     * Also shows the bookmark mark of each row: on every row of a favorites list, otherwise on
     * the items the user bookmarked.
     */
    public class ItemsCursorAdapter extends CustomCursorAdapter {

        private boolean mFavorite;

        public ItemsCursorAdapter(Context context) {
            // The outer fragment's getGroupColumn is used here, so a subclass override changes the
            // grouping column.
            super(context, null, getGroupColumn(), false);
        }

        public void setFavorite(boolean favorite) {
            mFavorite = favorite;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // In a favorites list every row is marked without asking the cache; otherwise the
            // cache is asked with the id at ITEM_ID_COLUMN.
            boolean bookmarked = mFavorite || UserContextCacheImpl.getInstance().isFavorite(cursor.getString(ITEM_ID_COLUMN));
            view.findViewById(R.id.base_items_list_item_bookmark).setVisibility(bookmarked ? View.VISIBLE : View.GONE);
        }
    }
}
