package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable.ExhibitorPortalMappingColumn;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.ExhibitorTabPagerFragment;
import me.welretor.ui.itemlists.SubjectListFragment;

/**
 * Opens a list ("ARGS") in the screen that fits it: the exhibitor list with its tabs when its
 * items are exhibitors (they have an exhibitor portal id), the day-by-day agenda when its items
 * have start dates, the plain item list otherwise. The chosen screen is a child of this one.
 */
public class ListRouterFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both loaders must answer before a screen is chosen.
     */
    private static final int DAYS_LOADER_ID = 140;
    private static final int EXHIBITORS_LOADER_ID = 141;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * What the two loaders found: -1 until each has answered.
     */
    private int mDayCount = -1;
    private int mExhibitorCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The child screen is placed in, and found by, this id.
        frameLayout.setId(R.id.router_container);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored router still holds the screen it chose.
        if (getFragment() == null) {
            getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
            getLoaderManager().restartLoader(EXHIBITORS_LOADER_ID, null, this);
        }
    }

    /**
     * The screen shown for the list, or null until it is chosen.
     */
    public Fragment getFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.router_container) : null;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Counts exhibitor portal mappings whose item belongs to the list "ARGS". Any row at all
        // makes it an exhibitor list.
        if (id == EXHIBITORS_LOADER_ID) {
            return new CursorLoader(getActivity(), ExhibitorPortalMappingTable.CONTENT_URI,
                    new String[]{ExhibitorPortalMappingColumn.ITEM_ID},
                    ExhibitorPortalMappingColumn.ITEM_ID + " IN (SELECT " + ItemColumns.ID + " FROM items WHERE " + ItemColumns.LIST_ID + " = ?)",
                    new String[]{getArguments().getString("ARGS")}, null);
        }
        return new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaUri(getArguments().getString("ARGS"), null),
                new String[]{"Days"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Once a screen is chosen, later cursors, such as reloads, change nothing.
        if (cursor == null || getFragment() != null) {
            return;
        }
        if (loader.getId() == EXHIBITORS_LOADER_ID) {
            mExhibitorCount = cursor.getCount();
        } else {
            mDayCount = cursor.getCount();
        }
        // Whichever loader answers second makes the decision.
        if (mExhibitorCount == -1 || mDayCount == -1) {
            return;
        }
        // Exhibitors are checked first, so a list with exhibitors and dated items opens as the
        // exhibitor list.
        final boolean isExhibitorList = mExhibitorCount > 0;
        final boolean isAgenda = mDayCount > 0;
        // Fragment transactions are not allowed inside a loader callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment may be detached, or a screen added, before
                // the posted run.
                if (isAdded() && getFragment() == null) {
                    String listId = getArguments().getString("ARGS");
                    String title = getArguments().getString("TITLE");
                    Fragment fragment = isExhibitorList ? ExhibitorTabPagerFragment.createInstance(listId, title)
                            : isAgenda ? AgendaViewFragment.createInstance(listId, title)
                            : SubjectListFragment.createInstance(listId, title);
                    // If this commit is lost after state is saved, getFragment stays null on
                    // restore and onActivityCreated starts both loaders again.
                    getChildFragmentManager().beginTransaction().replace(R.id.router_container, fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
