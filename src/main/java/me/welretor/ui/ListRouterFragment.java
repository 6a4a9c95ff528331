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
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.itemlists.SubjectListFragment;

/**
 * Opens a list ("ARGS") in the screen that fits it: the day-by-day agenda when its items have
 * start dates, the plain item list otherwise. The chosen screen is a child of this one.
 */
public class ListRouterFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int DAYS_LOADER_ID = 140;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(R.id.router_container);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored router still holds the screen it chose.
        if (getFragment() == null) {
            getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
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
        return new CursorLoader(getActivity(), ItemTable.buildDaysInAgendaUri(getArguments().getString("ARGS"), null),
                new String[]{"Days"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || getFragment() != null) {
            return;
        }
        final boolean isAgenda = cursor.getCount() > 0;
        // Fragment transactions are not allowed inside a loader callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getFragment() == null) {
                    String listId = getArguments().getString("ARGS");
                    String title = getArguments().getString("TITLE");
                    Fragment fragment = isAgenda ? AgendaViewFragment.createInstance(listId, title)
                            : SubjectListFragment.createInstance(listId, title);
                    getChildFragmentManager().beginTransaction().replace(R.id.router_container, fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
