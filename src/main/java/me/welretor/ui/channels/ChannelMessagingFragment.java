/*
 * Shows a topic channel's messages and its compose area. onCreate reads the room id from the
 * arguments and looks the room up in the channel cache. onCreateView attaches a ChannelAdapter
 * without a cursor and sets up the compose layout, and onActivityCreated starts the chat only if
 * the room is open. A CursorLoader then feeds the adapter the room's messages, highest index
 * first. A room can also arrive later through openRoom, and join results come in as events that
 * update membership and redraw the compose layout.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.MessageTable.MessageColumns;
import me.welretor.events.ChannelEvents;
import me.welretor.image.Utils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Chat of a topic channel, read from the stored room; non-members read along and see the join
 * button in place of the send button.
 */
public class ChannelMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int MESSAGE_LOADER_ID = 1952;

    protected ChannelAdapter mAdapter;
    protected Room mRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoomId = getArguments().getString(MessagingActivity.ROOM_ID);
        if (StringUtils.isNotEmpty(mRoomId)) {
            mRoom = mChannelCache.getRoomForId(mRoomId);
            if (mRoom != null) {
                // Membership stays true if it was already true; the stored room can only add
                // membership, never take it away.
                isMember = isMember || mRoom.isMember();
                mRoomTitle = mRoom.getTitle();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts without a cursor; onLoadFinished swaps in the loaded one.
        mAdapter = new ChannelAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
        setupComposeLayout();
        if (mRoomTitle != null) {
            setActionBarTitle(mRoomTitle);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A room that is not open yet waits for openRoom to start the chat.
        if (isRoomOpen) {
            startChat();
        }
    }

    public void onEventMainThread(ChannelEvents.TopicChannelJoinEvent event) {
        if (event.isSuccess) {
            isMember = true;
            memberCount = event.memberCount;
        } else if (isAdded()) {
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
        // Shows the send button after a join, or enables the join button again after a failure.
        if (mMessageComposeLayout != null) {
            setupComposeLayout();
        }
    }

    @Override
    protected void refreshCursorLoader() {
        // restartLoader drops the previous query and loads again, so the loader picks up a room id
        // changed by openRoom.
        getLoaderManager().restartLoader(MESSAGE_LOADER_ID, null, this);
    }

    @Override
    protected String getRoomId() {
        return mRoomId;
    }

    @Override
    public String getViewTrackerConstant() {
        return "chat";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by message index DESC puts the highest index first in the cursor.
        return new CursorLoader(mContext, MessageTable.buildMessageForRoomIdUri(mRoomId), DirectMessagingFragment.MESSAGE_PROJECTION, null, null,
                MessageColumns.INDEX + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * Opens a room whose id arrived after the screen was created.
     */
    protected void openRoom(Room room) {
        mRoom = room;
        mRoomId = room.getId();
        mRoomTitle = room.getTitle();
        isMember = room.isMember();
        isRoomOpen = true;
        // Steps that need the view run only once it exists; before that, onCreateView and
        // onActivityCreated pick up the stored room state.
        if (getView() != null) {
            setupComposeLayout();
            setActionBarTitle(mRoomTitle);
            startChat();
        }
        // The socket and the compose layout's open flag are set here only while resumed.
        if (isResumed()) {
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(true);
        }
    }

    protected String getRoomType() {
        // Falls back to TOPIC while no room is stored.
        return mRoom != null ? mRoom.getType() : "TOPIC";
    }

    protected void setupComposeLayout() {
        mMessageComposeLayout.setInfo(mRoomId, getRoomType(), Utils.isNetworkConnected(mContext), mSender, isRoomOpen, isMember);
    }

    private void startChat() {
        refreshCursorLoader();
        if (mRoom != null) {
            triggerDataSync(mRoom);
        }
        // Joins automatically only when mShouldJoinChannel is set and the user is not yet a
        // member; the outcome arrives as a TopicChannelJoinEvent. The room id must parse as an
        // integer.
        if (mShouldJoinChannel && !isMember) {
            mChannelCache.joinTopicChannel(Integer.parseInt(mRoomId));
        }
    }
}
