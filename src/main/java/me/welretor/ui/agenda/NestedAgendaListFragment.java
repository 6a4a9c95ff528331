package me.welretor.ui.agenda;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * One page of the agenda: the sessions of one day of an agenda list, of one day among the
 * sessions held at a location, or, for "my agenda", every bookmarked session of the list grouped
 * by day.
 */
public class NestedAgendaListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int AGENDA_DAY_LOADER_ID = 125;

    private static final String DAY = "day";
    private static final String HAS_MICRO_SESSIONS = "has_micro_sessions";
    private static final String AGENDA_IDS = "agenda_ids";
    private static final String MY_AGENDA = "my_agenda";

    private String mListId;
    private String mDay;
    private String mParentId;
    private ArrayList<String> mAgendaIds;
    private boolean mHasMicroSessions;
    private boolean mIsMyAgenda;
    private boolean mGoToNowPending;

    private NestedAgendaAdapter mDayAdapter;
    private MyAgendaAdapter mMyAgendaAdapter;

    /**
     * The parent session, if any, comes from the agenda fragment's own arguments.
     */
    public static NestedAgendaListFragment createInstance(String listId, String day, boolean hasMicroSessions, Bundle agendaArgs) {
        Bundle args = new Bundle();
        // "ARGS" holds the list id for day and my-agenda pages alike; location pages leave it
        // unset.
        args.putString("ARGS", listId);
        args.putString(DAY, day);
        args.putBoolean(HAS_MICRO_SESSIONS, hasMicroSessions);
        // agendaArgs must not be null. A missing parent id keeps the page at top level.
        args.putString(AgendaViewFragment.PARENT_ID, agendaArgs.getString(AgendaViewFragment.PARENT_ID));
        return create(args);
    }

    /**
     * The sessions come from the item ids the location agenda was created with.
     */
    public static NestedAgendaListFragment createInstanceForLocation(String locationName, String day, boolean hasMicroSessions, Bundle agendaArgs) {
        Bundle args = new Bundle();
        args.putString(AgendaViewFragment.LOCATION_NAME, locationName);
        args.putString(DAY, day);
        args.putBoolean(HAS_MICRO_SESSIONS, hasMicroSessions);
        // These ids cover every session at the location; isShown keeps those of this day.
        args.putStringArrayList(AGENDA_IDS, agendaArgs.getStringArrayList("agenda_ids_to_display"));
        return create(args);
    }

    public static NestedAgendaListFragment createMyAgendaInstance(String listId) {
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putBoolean(MY_AGENDA, true);
        return create(args);
    }

    private static NestedAgendaListFragment create(Bundle args) {
        NestedAgendaListFragment fragment = new NestedAgendaListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mListId = args.getString("ARGS");
        mDay = args.getString(DAY);
        mParentId = args.getString(AgendaViewFragment.PARENT_ID);
        mAgendaIds = args.getStringArrayList(AGENDA_IDS);
        mHasMicroSessions = args.getBoolean(HAS_MICRO_SESSIONS);
        mIsMyAgenda = args.getBoolean(MY_AGENDA);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(mIsMyAgenda ? R.string.no_bookmarks : R.string.nothing_here_));
        if (mIsMyAgenda) {
            mMyAgendaAdapter = new MyAgendaAdapter(getActivity());
            setListAdapter(mMyAgendaAdapter);
        } else {
            mDayAdapter = new NestedAgendaAdapter(getActivity());
            setListAdapter(mDayAdapter);
        }
        setListShown(false);
        // restartLoader drops any earlier load, so a recreated page always queries afresh. The
        // list shows as loading until onLoadFinished.
        getLoaderManager().restartLoader(AGENDA_DAY_LOADER_ID, null, this);
    }

    /**
     * Called when the pager shows this day; rows are drawn again so sessions that ended since
     * show as past.
     */
    public void onHorizontalScroll() {
        if (getListAdapter() != null) {
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the first session that has not ended; before the rows arrive this waits for
     * them.
     */
    public void goToNow() {
        // Before the view exists, or while there are no rows, the request is held. An empty result
        // keeps it held, so it applies to the first load that has rows.
        if (getView() != null && getListAdapter() != null && !getListAdapter().isEmpty()) {
            getListView().setSelection(mIsMyAgenda ? mMyAgendaAdapter.getNowPosition() : mDayAdapter.getNowPosition());
        } else {
            mGoToNowPending = true;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // Location ids are checked first because such pages have no list id.
        if (mAgendaIds != null) {
            uri = ItemTable.buildAgendaItemListUri(mAgendaIds);
        } else if (mIsMyAgenda) {
            // My agenda takes the whole list, with no day or parent; isShown keeps only the
            // bookmarked rows.
            uri = ItemTable.buildAgendaUri(mListId, null, null);
        } else {
            uri = ItemTable.buildAgendaUri(mListId, mDay, mParentId);
        }
        return new CursorLoader(getActivity(), uri, UtilCursor.IAgendaQuery.PROJECTION, null, null, ItemTable.DEFAULT_SORT_AGENDA);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A load can finish after the fragment is detached. A null cursor leaves the list in its
        // loading state.
        if (!isAdded() || cursor == null) {
            return;
        }
        List<Item> items = new ArrayList<>();
        SimpleDateFormat dayFormat = createDayFormat();
        // The same cursor can be delivered again, already read to its end, so reading restarts
        // from before the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Item item = new Item(cursor, true);
            if (isShown(item, dayFormat)) {
                items.add(item);
            }
        }
        if (mIsMyAgenda) {
            mMyAgendaAdapter.setItems(items);
        } else {
            mDayAdapter.setItems(items);
        }
        setListShown(true);
        if (mGoToNowPending) {
            mGoToNowPending = false;
            goToNow();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The agenda query already keeps to the day and parent; rows of a location's ids are kept to
     * the day here. Where a parent session holds micro-sessions, the day shows the parents only.
     */
    private boolean isShown(Item item, SimpleDateFormat dayFormat) {
        if (mIsMyAgenda) {
            return UserContextCacheImpl.getInstance().isFavorite(item.getId());
        }
        // Location rows without a start date never show. mDay must be in the same "yyyy-MM-dd"
        // form to match.
        if (mAgendaIds != null && (item.getStartDate() == null || !dayFormat.format(item.getStartDate()).equals(mDay))) {
            return false;
        }
        // Example: on a day with micro-sessions and no parent, a row with a parent item id is
        // hidden; on a parent's own page it shows.
        return !(mHasMicroSessions && mParentId == null && StringUtils.isNotBlank(item.getParentItemId()));
    }

    /**
     * Same "yyyy-MM-dd" days in the event time zone as the pager's.
     */
    private SimpleDateFormat createDayFormat() {
        // Locale.US keeps the digits ASCII so the text can equal mDay. With no event or zone, the
        // device zone is used.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
        if (event != null && StringUtils.isNotEmpty(event.getTimeZone())) {
            dayFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZone()));
        }
        return dayFormat;
    }
}
