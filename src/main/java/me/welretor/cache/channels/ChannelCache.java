package me.welretor.cache.channels;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

/**
 * Local view of the chat state (blocked users and rooms) plus the server changes to it; reads are
 * answered from the local cache, changes are queued.
 */
public interface ChannelCache {

    boolean isUserBlocked(String pUserId);

    void removeBlockedUser(ChannelBlockedUser pBlockedUser);

    void addBlockedUser(ChannelBlockedUser pBlockedUser);

    void sendChatMessage(Message pMessage);

    /**
     * Opens the direct message room with the user, creating it first when none exists; the room id
     * arrives as a ChannelEvents.RoomCreationEvent.
     */
    void openDMRoom(User pUser);

    boolean roomExistsForUserId(String pUserId, String pType);

    /**
     * Takes an int room id, while getRoomForId takes a String.
     */
    void joinTopicChannel(int pRoomId);

    /**
     * Fetches the chat room of a session item; the result arrives as a
     * ChannelEvents.SessionChannelEvent.
     */
    void getSessionChannel(String pItemId);

    Room getRoomForId(String pRoomId);

    ChannelBlockedUser getBlockedUser(String pUserId);
}
