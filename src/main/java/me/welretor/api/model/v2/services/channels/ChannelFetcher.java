/*
 * Fetches channel rooms, messages and blocked users through the injected ChannelService and hands
 * each returned list to the CacheManager, which stores it through the matching DAO. The
 * constructor fills both dependencies from the app component, so every fetch relies on the
 * application instance already existing. getMessageCount compares the server's latest message
 * number with the locally stored one and calls fetchMessages only when the server is ahead. Each
 * callback is built around the caller's ResultReceiver and is passed to addTask together with the
 * cache task.
 */
package me.welretor.api.model.v2.services.channels;

import android.os.ResultReceiver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.ChannelBlockedUserDAO;
import me.welretor.db.dao.MessageDAO;
import me.welretor.db.dao.RoomDAO;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class ChannelFetcher {

    @Inject
    ChannelService mChannelService;

    @Inject
    CacheManager cacheManager;

    public ChannelFetcher() {
        // Field injection happens here, so mChannelService and cacheManager stay null until this
        // line has run.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public void fetchRoom(ResultReceiver receiver) {
        mChannelService.getRooms(new EventDataNetworkRequestCallBack<List<Room>>(receiver) {

            // Holds rooms from successful responses only; each fetchRoom call builds a new
            // callback, so the list starts empty every time.
            List<Room> rooms = new ArrayList<>();

            @Override
            protected void cacheResult(ApiResponse<List<Room>> response) {
                if (response.isSuccess()) {
                    rooms.addAll(response.getValue());
                }
                // The cache task is queued on every response, not only successful ones, and the
                // callback itself goes along as the second argument.
                cacheManager.addTask(new ListCacheCallable<Room>(new RoomDAO(), response.getValue()), this);
            }
        });
    }

    /**
     * Compares the server's "Messages" value with the last message id stored for the room. For
     * example, local 40 and server 42 fetches messages from 41 on. Otherwise the receiver gets code
     * 3 with no bundle. If the call fails or the field is absent, the receiver gets nothing.
     */
    public void getMessageCount(final int roomId, final ResultReceiver receiver) {
        mChannelService.getMessageCount(roomId, new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> response) {
                if (response.isSuccess()) {
                    JsonObject jsonObject = response.getValue();
                    if (jsonObject != null && jsonObject.get("Messages") != null) {
                        int lastReceivedMessage = jsonObject.get("Messages").getAsInt();
                        // The stored value is looked up by the room id converted to a string.
                        int localMessageCount = ChannelStateManager.getLastReceivedMessageForRoomId(WelreTorApplication.getInstance(), Integer.toString(roomId));
                        // A local value equal to or above the server's also takes the else branch,
                        // so the receiver gets code 3.
                        if (localMessageCount < lastReceivedMessage) {
                            fetchMessages(receiver, roomId, localMessageCount + 1);
                        } else {
                            DDLog.d(LogUtils.getTag(ChannelFetcher.class), "Not updating message now");
                            receiver.send(3, null);
                        }
                    }
                }
            }
        });
    }

    public void fetchMessages(ResultReceiver receiver, int roomId, int afterId) {
        mChannelService.getMessages(roomId, afterId, new EventDataNetworkRequestCallBack<List<Message>>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<List<Message>> response) {

                // Messages are tagged with roomId before caching, so the rows stored through
                // MessageDAO carry the room they were requested for; a null list skips the loop
                // and is still handed to the cache task.
                List<Message> messages = response.getValue();
                if (messages != null) {
                    for(Message message : messages) {
                        message.setRoom_id(roomId);
                    }
                }

                cacheManager.addTask(new ListCacheCallable<Message>(new MessageDAO(), messages), this);
            }
        });
    }

    public void fetchBlockedUsers(ResultReceiver receiver, String userId) {
        mChannelService.getBlockedUsers(userId, new EventDataNetworkRequestCallBack<List<ChannelBlockedUser>>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<List<ChannelBlockedUser>> response) {
                // Unlike fetchRoom, success is not checked here; the response value goes straight
                // to the cache task.
                cacheManager.addTask(new ListCacheCallable<ChannelBlockedUser>(new ChannelBlockedUserDAO(), response.getValue()), this);
            }
        });
    }


}
