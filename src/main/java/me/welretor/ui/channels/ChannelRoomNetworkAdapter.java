/*
 * Starts channel fetches and forwards their completion to optional listeners. Each fetch gets its
 * own CResultReceiver on a Handler of the calling thread. Its callback checks the result code and
 * calls the matching listener only for codes 2 or 3. The three listener fields are shared by every
 * fetch started from one instance, so clean() silences all of them at once, including fetches
 * still running. The room fetch is the only one that also reports its start.
 */
package me.welretor.ui.channels;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.cache.service.CResultReceiver;

/**
 * Runs the channel fetches (rooms, blocked users, new messages) and tells the matching listener
 * when each one ends. The fetched data reaches the screens through the database.
 */
public class ChannelRoomNetworkAdapter {

    public interface ChannelFetcherListener {
        /**
         * true when the room fetch starts, false when it has ended.
         */
        void channelFetchEvent(boolean isFetching);
    }

    public interface BlockedUserFetcherListener {
        void blockedUserFetchEvent();
    }

    public interface MessageFetcherListener {
        void messageFetchEvent();
    }

    /**
     * Result codes that end a fetch: finished, or nothing new / failed.
     */
    private static final int RESULT_FINISHED = 2;
    private static final int RESULT_NO_DATA = 3;

    private ChannelFetcherListener mChannelFetcherListener;
    private BlockedUserFetcherListener mBlockedUserFetcherListener;
    private MessageFetcherListener mMessageFetcherListener;

    public ChannelRoomNetworkAdapter() {
        // With no listeners the fetches still run, but no one is told when they end.
        this(null, null, null);
    }

    public ChannelRoomNetworkAdapter(ChannelFetcherListener channelFetcherListener,
                                     BlockedUserFetcherListener blockedUserFetcherListener,
                                     MessageFetcherListener messageFetcherListener) {
        mChannelFetcherListener = channelFetcherListener;
        mBlockedUserFetcherListener = blockedUserFetcherListener;
        mMessageFetcherListener = messageFetcherListener;
    }

    public void fetchRooms() {
        if (mChannelFetcherListener != null) {
            // The start event fires before the request is made, so a listener can show progress
            // before any result arrives.
            mChannelFetcherListener.channelFetchEvent(true);
        }
        new ChannelFetcher().fetchRoom(createReceiver(new CResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The listener field is read when the result comes in, so a clean() call in
                // between drops the end event.
                if (isEnd(resultCode) && mChannelFetcherListener != null) {
                    mChannelFetcherListener.channelFetchEvent(false);
                }
            }
        }));
    }

    public void fetchBlockedUsers() {
        // Blocked users are fetched for the signed-in user's id from StateManager.
        new ChannelFetcher().fetchBlockedUsers(createReceiver(new CResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (isEnd(resultCode) && mBlockedUserFetcherListener != null) {
                    mBlockedUserFetcherListener.blockedUserFetchEvent();
                }
            }
        }), StateManager.getUserId(WelreTorApplication.getInstance()));
    }

    /**
     * Fetches the messages newer than the last stored one for each room.
     */
    public void fetchMessages(List<Integer> roomIds) {
        ChannelFetcher channelFetcher = new ChannelFetcher();
        // Each room gets its own count request and receiver, so the message listener fires once
        // for each room whose fetch ends; an empty list sends nothing.
        for (Integer roomId : roomIds) {
            channelFetcher.getMessageCount(roomId, createMessageReceiver());
        }
    }

    public void getNewMessages(Room room) {
        // Same as fetchMessages for a single room; the room id must parse as an integer.
        new ChannelFetcher().getMessageCount(Integer.parseInt(room.getId()), createMessageReceiver());
    }

    /**
     * Drops the listeners, so fetches still running report to nobody once the screen has paused.
     */
    public void clean() {
        mChannelFetcherListener = null;
        mBlockedUserFetcherListener = null;
        mMessageFetcherListener = null;
    }

    private CResultReceiver createMessageReceiver() {
        return createReceiver(new CResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (isEnd(resultCode) && mMessageFetcherListener != null) {
                    mMessageFetcherListener.messageFetchEvent();
                }
            }
        });
    }

    private static CResultReceiver createReceiver(CResultReceiver.Receiver receiver) {
        // new Handler() binds to the calling thread's Looper, so the fetch methods must be called
        // on a thread that has one, and their callbacks run on that thread.
        CResultReceiver resultReceiver = new CResultReceiver(new Handler());
        resultReceiver.setReceiver(receiver);
        return resultReceiver;
    }

    private static boolean isEnd(int resultCode) {
        // Both codes count as an end, so listeners are told alike whether a fetch finished or had
        // nothing new.
        return resultCode == RESULT_FINISHED || resultCode == RESULT_NO_DATA;
    }
}
