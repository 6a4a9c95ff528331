package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;

import org.json.JSONObject;

/**
 * The chat API: rooms (topic channels, direct and group chats, session channels), their members
 * and messages, and blocked users.
 */
public class ChannelService extends BaseService {

    protected static final String ROOMS_URL = "rooms";

    /**
     * Read and written only under getInstance's lock.
     */
    private static ChannelService sInstance;

    private ChannelService() {
    }

    /**
     * The single instance takes the ServiceInfo of the latest caller, which replaces the earlier
     * one for everyone holding the instance.
     */
    public static synchronized ChannelService getInstance(ServiceInfo serviceInfo) {
        if (sInstance == null) {
            sInstance = new ChannelService();
        }
        sInstance.setServiceInfo(serviceInfo);
        return sInstance;
    }

    /**
     * The rooms the user can see: open topic channels and the user's own chats.
     */
    public void getRooms(NetworkRequestCallBack<List<Room>> networkRequestCallBack) {
        execute(GET, createChatApiUrl(ROOMS_URL), null, this.<List<Room>>createParser(listOf(Room.class)), networkRequestCallBack);
    }

    /**
     * The answer's "Messages" is the index of the room's last message.
     */
    public void getMessageCount(int roomId, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // Room ids are ints and go into the path without encoding.
        execute(GET, createChatApiUrl(ROOMS_URL + "/" + roomId + "/count"), null, createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * The room's messages from index afterId on.
     */
    public void getMessages(int roomId, int afterId, NetworkRequestCallBack<List<Message>> networkRequestCallBack) {
        // The query is part of the fragment, e.g. room 7 after 41 gives
        // "<chat_url>/rooms/7/messages?after=41".
        execute(GET, createChatApiUrl(ROOMS_URL + "/" + roomId + "/messages?after=" + afterId), null,
                this.<List<Message>>createParser(listOf(Message.class)), networkRequestCallBack);
    }

    public void getBlockedUsers(String userId, NetworkRequestCallBack<List<ChannelBlockedUser>> networkRequestCallBack) {
        // Listing uses "users/<id>/blocked", while blocking and unblocking use "blocked/<id>".
        execute(GET, createChatApiUrl("users/" + encode(userId) + "/blocked"), null,
                this.<List<ChannelBlockedUser>>createParser(listOf(ChannelBlockedUser.class)), networkRequestCallBack);
    }

    public void blockUser(String userId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        // Sends the empty object "{}" rather than no body, and the same goes for joinRoom.
        execute(POST, createChatApiUrl("blocked/" + encode(userId)), new JsonObject().toString(),
                createParser(Void.class), networkRequestCallBack);
    }

    public void unBlockUser(String userId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        // DELETE calls here, including leaveRoom, send no body.
        execute(DELETE, createChatApiUrl("blocked/" + encode(userId)), null, createParser(Void.class), networkRequestCallBack);
    }

    public void joinRoom(int roomId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        execute(POST, createChatApiUrl(ROOMS_URL + "/" + roomId + "/members"), new JsonObject().toString(),
                createParser(Void.class), networkRequestCallBack);
    }

    public void leaveRoom(int roomId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        execute(DELETE, createChatApiUrl(ROOMS_URL + "/" + roomId + "/members"), null, createParser(Void.class), networkRequestCallBack);
    }

    /**
     * Sends {"Type": ..., "Data": {"body": ...}}; the answer's "Index" is the message's index in the
     * room, or -1 when the room is disabled.
     */
    public void sendChatMessage(int roomId, JSONObject message, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // message must not be null, because toString is called on it.
        execute(POST, createChatApiUrl(ROOMS_URL + "/" + roomId + "/messages"), message.toString(),
                createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * Sends {"Type": ..., "Users": [...]}; the answer's "Id" is the new room's id.
     */
    public void createRoom(JSONObject room, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // A null room sends no body at all.
        execute(POST, createChatApiUrl(ROOMS_URL), room == null ? null : room.toString(),
                createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * The chat room of a session, made on first request.
     */
    public void fetchSessionChannel(String itemId, NetworkRequestCallBack<Room> networkRequestCallBack) {
        // The item id is encoded as one path segment.
        execute(GET, createChatApiUrl("sessions/" + encode(itemId) + "/room"), null, createParser(Room.class), networkRequestCallBack);
    }
}
