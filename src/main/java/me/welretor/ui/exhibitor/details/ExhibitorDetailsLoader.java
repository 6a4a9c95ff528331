/*
 * Assembles an ExhibitorDetailsViewModel off the main thread from several content queries keyed by
 * item id, plus the product and collateral DAOs. The last result is cached: a restart delivers it
 * again without reloading, and a reset clears it. Each query closes its cursor. A missing cursor
 * or row leaves the affected fields null or their lists empty.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable.ExhibitorPortalMappingColumn;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.FilterTable.FilterColumns;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Reads one exhibitor from the local tables: the item row with its contact details, portal id,
 * categories, booth staff, products and collateral.
 */
public class ExhibitorDetailsLoader extends AsyncTaskLoader<ExhibitorDetailsViewModel> {

    private final String mItemId;
    /**
     * Holds the last result so onStartLoading can redeliver it without a new query.
     */
    private ExhibitorDetailsViewModel mData;

    public ExhibitorDetailsLoader(Context context, String itemId) {
        super(context);
        mItemId = itemId;
    }

    @Override
    public ExhibitorDetailsViewModel loadInBackground() {
        // Runs these steps in order on the loader's background thread; each fills its own part of
        // the model.
        ExhibitorDetailsViewModel data = new ExhibitorDetailsViewModel();
        data.itemId = mItemId;
        loadItem(data);
        // Null when the portal mapping table has no row for this item.
        data.exhibitorUID = loadExhibitorUID();
        data.categoryList = loadCategories();
        // Shares the same static query that other screens can call with their own context.
        data.boothStaff = loadBoothStaff(getContext(), mItemId);
        data.products = new ProductDao().getProductsForExhibitor(mItemId);
        data.collateral = new CollateralDao().getCollateralForExhibitor(mItemId);
        return data;
    }

    @Override
    public void deliverResult(ExhibitorDetailsViewModel data) {
        // The result is cached even while the loader is stopped, and delivered only if it is
        // started.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result goes out at once; only the first start, or a start after reset, runs the
        // queries.
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any load in progress.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Clearing the cache makes the next start query again.
        onStopLoading();
        mData = null;
    }

    /**
     * Only the item's own columns: the item URI joins the list in, whose name would hide the
     * item's.
     */
    private void loadItem(ExhibitorDetailsViewModel data) {
        // A null cursor or an empty result leaves every item field at its default, so
        // canRequestInformation is false.
        Cursor cursor = getContext().getContentResolver().query(ItemTable.buildItemUri(mItemId), new String[]{"items.*"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                data.listId = getString(cursor, ItemColumns.LIST_ID);
                data.name = getString(cursor, ItemColumns.NAME);
                data.description = getString(cursor, ItemColumns.DESCRIPTION);
                data.imageUrl = getString(cursor, ItemColumns.IMAGE_URL);
                data.boothIdentifier = getString(cursor, ItemColumns.BOOTH_IDENTIFIER);
                // Columns read by literal name come back null through getString when the
                // projection lacks them.
                data.website = getString(cursor, "website");
                data.email = getString(cursor, "email");
                data.phoneNumber = getString(cursor, "phone");
                data.linkedIn = getString(cursor, "linkedin");
                data.twitter = getString(cursor, "twitter");
                data.facebook = getString(cursor, "facebook");
                // Only the exact text "1" counts as true; "0", null or an absent column give
                // false.
                data.canRequestInformation = "1".equals(getString(cursor, "can_request_information"));
                data.hasRequestedInformation = "1".equals(getString(cursor, "information_requested"));
            }
        } finally {
            cursor.close();
        }
    }

    private String loadExhibitorUID() {
        Cursor cursor = getContext().getContentResolver().query(ExhibitorPortalMappingTable.CONTENT_URI,
                new String[]{ExhibitorPortalMappingColumn.EXHIBITOR_UID}, ExhibitorPortalMappingColumn.ITEM_ID + " = ?",
                new String[]{mItemId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first mapping row is used.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<ExhibitorDetailsViewModel.Category> loadCategories() {
        ArrayList<ExhibitorDetailsViewModel.Category> categories = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(FilterTable.buildExhibitorCategoryByItemId(mItemId),
                new String[]{FilterColumns.FILTER_ID, FilterColumns.FILTER_NAME, FilterColumns.COLOR}, null, null,
                FilterTable.SORT_FILTER_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indexes follow the projection: filter id, then name, then color.
                    categories.add(new ExhibitorDetailsViewModel.Category(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return categories;
    }

    /**
     * The exhibitor item's booth staff, by last name.
     */
    public static ArrayList<User> loadBoothStaff(Context context, String itemId) {
        ArrayList<User> boothStaff = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId(itemId),
                UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    boothStaff.add(User.createUserFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return boothStaff;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // An absent column gives -1 from getColumnIndex, which is turned into null rather than a
        // read that would fail.
        return index == -1 ? null : cursor.getString(index);
    }
}
