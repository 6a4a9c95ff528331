/*
 * Loads agenda rows for the item ids passed under "ARGS" and hands the cursor to an AgendaCardView
 * that it creates as its own view. The loader starts in onActivityCreated only when the id list is
 * non-empty. The finished cursor is applied through a main-looper handler, and only if the
 * fragment is added and the cursor has at least one row.
 */
package me.welretor.ui.cards;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;

public class AgendaCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int AGENDA_LOADER_ID = 110;

    private Context mContext;
    private AgendaCardView mAgendaCardView;
    private List<String> mItemIds;
    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static AgendaCardFragment createInstance(ArrayList<String> itemIds) {
        AgendaCardFragment fragment = new AgendaCardFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("ARGS", itemIds);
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
        // The list may be null; then the loader is never started and the card is not set up.
        mItemIds = getArguments().getStringArrayList("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mAgendaCardView = new AgendaCardView(mContext);
        // Copies the container's layout params, which needs a non-null container.
        mAgendaCardView.setLayoutParams(container.getLayoutParams());
        return mAgendaCardView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mItemIds != null && !mItemIds.isEmpty()) {
            // restartLoader discards any earlier loader with this id instead of reusing its data.
            getLoaderManager().restartLoader(AGENDA_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                ItemTable.buildAgendaItemListUri(mItemIds),
                UtilCursor.IAgendaQuery.PROJECTION,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // moveToFirst both checks that there is at least one row and places the cursor on it
        // before setup reads it. An empty or null cursor leaves the card untouched.
        if (isAdded() && cursor != null && cursor.moveToFirst()) {
            // setup runs in a later main-thread message rather than inside this loader callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAgendaCardView.setup(cursor, null);
                }
            });
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
