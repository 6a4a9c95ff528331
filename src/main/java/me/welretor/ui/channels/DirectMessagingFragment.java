/*
 * Runs a one-to-one chat over the inherited fields mRoomId, isRoomOpen, mSender and mChannelCache.
 * With a room id, onActivityCreated calls startChat, which restarts the message loader and syncs
 * the cached room. Without one, the screen waits for a RoomCreationEvent, which stores the id,
 * updates the compose layout, opens the web socket when resumed, and starts the chat once a view
 * exists. onCreateLoader reads mRoomId on each restart.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
 * One-to-one chat with the user passed as "sender". Without a room id the room is opened (or
 * created) first, and the chat starts once its id arrives.
 */
public class DirectMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key of the message loader in this fragment's LoaderManager. restartLoader with this id
     * replaces the earlier query.
     */
    private static final int MESSAGE_LOADER_ID = 1951;

    /**
     * Column order the chat adapters and Message(Cursor) read by position: 1 room id, 4 sender id,
     * 5 time, 6 text, 7 send status.
     */
    static final String[] MESSAGE_PROJECTION = {BaseColumns._ID, MessageColumns.ROOM_ID, MessageColumns.INDEX,
            MessageColumns.TYPE, MessageColumns.USER_ID, MessageColumns.CREATED, MessageColumns.DATA, MessageColumns.STATUS};

    /**
     * Created in onCreateView and fed cursors only by the loader callbacks below.
     */
    private BaseChatAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty or null for a chat whose room does not exist yet; the creation event fills it in.
        mRoomId = getArguments().getString(MessagingActivity.ROOM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts with no cursor, so the list stays empty until onLoadFinished.
        mAdapter = new BaseChatAdapter(getActivity(), null, mSender);
        mRecyclerView.setAdapter(mAdapter);
        // When the room is not open yet, the compose layout gets a null or empty id and false
        // here; the event handler updates both later.
        mMessageComposeLayout.setInfo(mRoomId, "GROUP", Utils.isNetworkConnected(mContext), mSender, isRoomOpen, true);
        setActionBarTitle(mSender.createUserViewName());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A closed room defers startChat to onEventMainThread.
        if (isRoomOpen) {
            startChat();
        }
    }

    /**
     * Only a screen still waiting for its room takes the id, so other open chats keep theirs.
     */
    public void onEventMainThread(ChannelEvents.RoomCreationEvent event) {
        if (StringUtils.isNotEmpty(mRoomId)) {
            return;
        }
        if (event.isSuccess) {
            mRoomId = event.roomId;
            isRoomOpen = true;
            if (mMessageComposeLayout != null) {
                mMessageComposeLayout.setRoomId(mRoomId);
                mMessageComposeLayout.setIsRoomOpen(true);
            }
            // The web socket is set up here only when the fragment is already resumed.
            if (isResumed()) {
                setupWebSocket();
            }
            // If the event comes before the view exists, startChat is skipped here. Because
            // isRoomOpen is now true, onActivityCreated still starts the chat later.
            if (getView() != null) {
                startChat();
            }
        } else if (isAdded()) {
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void refreshCursorLoader() {
        // Restarting rather than initializing makes onCreateLoader run again, so a room id that
        // arrived late is used.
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
        // Ordered by message index descending. Indices 3, 7 and 5 come out as 7, 5, 3.
        return new CursorLoader(mContext, MessageTable.buildMessageForRoomIdUri(mRoomId), MESSAGE_PROJECTION, null, null,
                MessageColumns.INDEX + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close the old cursor, so the adapter must let go of it first.
        mAdapter.swapCursor(null);
    }

    private void startChat() {
        refreshCursorLoader();
        // A room missing from the cache shows only stored messages and triggers no sync.
        Room room = mChannelCache.getRoomForId(mRoomId);
        if (room != null) {
            triggerDataSync(room);
        }
    }
}
