/*
 * Lists TOPIC rooms from the room table in SORT_ORDER. onActivityCreated shows the stored rows at
 * once and starts a network fetch. When channelFetchEvent reports that fetching has ended, the
 * loader is restarted so fetched rooms appear. TopicAdapter binds title, description and member
 * count from each row. A tap rebuilds the Room from the row under the cursor and opens its chat.
 */
package me.welretor.ui.channels.topicchannel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.channels.ChannelRoomNetworkAdapter;
import me.welretor.ui.channels.MessagingActivity;

/**
 * The event's topic channels in their configured order; the rooms are fetched again each time the
 * list is shown, and tapping one opens its chat.
 */
public class TopicListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ChannelRoomNetworkAdapter.ChannelFetcherListener {

    /**
     * Key of the room loader. Both onActivityCreated and the fetch callback restart it under this
     * id.
     */
    private static final int TOPIC_LIST_LOADER_ID = 1903;

    private TopicAdapter mAdapter;
    /**
     * Reports fetch progress back through channelFetchEvent. It is created in onActivityCreated
     * and cleaned in onPause.
     */
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An optional TITLE argument replaces the default channels title.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.channels));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new TopicAdapter(getActivity());
        getAbsListView().setAdapter(mAdapter);
        // Shows whatever rooms are already stored while the fetch runs.
        getLoaderManager().restartLoader(TOPIC_LIST_LOADER_ID, null, this);
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(this, null, null);
        mChannelRoomNetworkAdapter.fetchRooms();
    }

    @Override
    public void onPause() {
        super.onPause();
        mChannelRoomNetworkAdapter.clean();
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
        // Room is read from the tapped row.
        Room room = new Room((Cursor) mAdapter.getItem(position));
        startActivity(MessagingActivity.createIntentChannelRoom(getActivity(), room.getId()));
    }

    @Override
    public void channelFetchEvent(boolean isFetching) {
        // The fetch can finish after the fragment is detached, when getActivity would be null.
        if (isAdded()) {
            ((BaseFragmentActivity) getActivity()).updateRefreshStatus(isFetching);
            if (!isFetching) {
                // Re-queries the table once fetching stops, so rooms stored by the fetch are
                // listed.
                getLoaderManager().restartLoader(TOPIC_LIST_LOADER_ID, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only TOPIC rooms are selected, in ascending SORT_ORDER.
        return new CursorLoader(getActivity(), RoomTable.CONTENT_URI, null, RoomTable.RoomColumns.TYPE + " = ?",
                new String[]{"TOPIC"}, RoomTable.RoomColumns.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // A null cursor and zero rows both show the empty text.
        if (data != null && data.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            setEmptyText(getString(R.string.nothing_here_));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    private static class TopicAdapter extends CursorAdapter {

        TopicAdapter(Context context) {
            // Flags 0 leave out auto-requery and the adapter's own observer, so new data arrives
            // only through swapCursor from the loader.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.topic_channel_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // In getQuantityString, the first count picks the plural form and the second fills the
            // number in. A count of 1 takes the singular form.
            Room room = new Room(cursor);
            ((TextView) view.findViewById(R.id.topic_channel_title)).setText(room.getTitle());
            ((TextView) view.findViewById(R.id.topic_channel_description)).setText(room.getDescription());
            ((TextView) view.findViewById(R.id.topic_channel_member_count)).setText(context.getResources()
                    .getQuantityString(R.plurals.channel_members, room.getMemberCount(), room.getMemberCount()));
        }
    }
}
