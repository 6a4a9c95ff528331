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
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable.ExhibitorPortalMappingColumn;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;

/**
 * Opens one item ("ARGS") as a screen of its own, such as a micro app tab; the item's details
 * are a child of this one: an exhibitor's profile when the item is an exhibitor (it has an
 * exhibitor portal id), a speaker's details when the id is a session speaker's user id, the
 * item's info otherwise.
 */
public class ItemRouterFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int EXHIBITOR_LOADER_ID = 142;

    /**
     * Used to run the child transaction on the main thread after the loader callback has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The id lets the child manager place the details fragment in this frame and find it
        // there.
        frameLayout.setId(R.id.router_container);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore the child is already there, so no lookup is needed.
        if (getFragment() == null) {
            getLoaderManager().restartLoader(EXHIBITOR_LOADER_ID, null, this);
        }
    }

    /**
     * The item's details screen, or null before it is added.
     */
    public Fragment getFragment() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.router_container) : null;
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }

    /**
     * An exhibitor's screen hides the host's bar and sets its own toolbar as the bar.
     */
    @Override
    public boolean changesToolbar() {
        return getFragment() instanceof ExhibitorDetailsFragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ExhibitorPortalMappingTable.CONTENT_URI,
                new String[]{ExhibitorPortalMappingColumn.ITEM_ID}, ExhibitorPortalMappingColumn.ITEM_ID + " = ?",
                new String[]{getArguments().getString("ARGS")}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A later delivery, once the child exists, does nothing.
        if (cursor == null || getFragment() != null) {
            return;
        }
        // Any mapping row for the item's id makes it an exhibitor.
        final boolean isExhibitor = cursor.getCount() > 0;
        // Fragment transactions are not allowed inside a loader callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, since the fragment may have been detached or a
                // child added in between.
                if (isAdded() && getFragment() == null) {
                    String itemId = getArguments().getString("ARGS");
                    // Exhibitor is tried first, then speaker, then the plain item info.
                    Fragment fragment = isExhibitor ? ExhibitorDetailsFragment.createInstance(itemId)
                            : isSpeaker(itemId) ? createSpeakerDetails(itemId) : ItemInfoFragment.createInstance(itemId);
                    if (isExhibitor) {
                        // The exhibitor's screen sets its own toolbar as the bar.
                        getActivity().findViewById(R.id.app_bar).setVisibility(View.GONE);
                    }
                    // commitAllowingStateLoss because the posted task may run after state is
                    // saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.router_container, fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * A session's speaker card opens its speakers by their user id.
     */
    private boolean isSpeaker(String id) {
        // Matched on the speaker user id column, so the router's id is taken as a user id here.
        Cursor cursor = getActivity().getContentResolver().query(DDProvider.ItemSpeakers.CONTENT_URI,
                new String[]{DDProvider.ItemSpeakers.USER_ID}, DDProvider.ItemSpeakers.USER_ID + " = ?", new String[]{id}, null);
        if (cursor == null) {
            return false;
        }
        // The cursor is closed on every path.
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static Fragment createSpeakerDetails(String userId) {
        Fragment fragment = new SpeakerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", userId);
        fragment.setArguments(args);
        return fragment;
    }
}
